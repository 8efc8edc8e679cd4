/*
 * Shows a paged, pull-to-refresh list of VR video items (mode "2") fetched from the server, and
 * opens DetailActivity for a tapped row. initData creates the List field before initView hands it
 * to VRVideoAdapter. onResume sends requests, and the refresh and load-more listeners call
 * loadingData again. Replies arrive in onFinish, which replaces the rows for page 1 or appends for
 * later pages, advances page, and stores "isVideoLoadOver" to stop load-more after the last page.
 * A long press hides a row's rela_show view, and the next finger lift on the list shows it again.
 */
package com.cn.taldedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.adapter.VRVideoAdapter;
import com.cn.taldedex.base.BaseFragment;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.parsresponse.json.JsonCommonParse;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRVideoFragment extends BaseFragment {


	/**
	 * 用于显示的listView
	 */
	SingleLayoutListView listView_video;
	/**
	 * 点击列表集合
	 */
	private List<CollectBean> List = null;
	/**
	 * 列表的适配器
	 */
	private VRVideoAdapter adapter;
	/**
	 * 页数
	 */
	private int page = 1;
	/**
	 * total and cur_page keep the page.total and page.cur_page strings from the latest reply and
	 * are only forwarded to DetailActivity.
	 */
	String total;
	private String cur_page;
	/**
	 * Sent as the mode parameter of every video request and passed on to DetailActivity.
	 */
	String mode="2";
	
	/**
     * 显示Resources主activity对象
     */
    private ShowResourcesActivity showResourcesActivity;
	/**
	 * List index of the last long-pressed row, written by the long-click listener and read on
	 * finger lift; it starts at 0.
	 */
	private int positionFlag;
	/**
	 * 总页数
	 */
	private int total_page;
	/**
	 * Overlay view of the last long-pressed row, kept so ACTION_UP can make it visible again.
	 */
	private RelativeLayout rl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// The cast ties this fragment to ShowResourcesActivity; attaching to any other
			// activity throws ClassCastException here.
			showResourcesActivity = (ShowResourcesActivity) activity;
		}
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_list_fragment, container, false);
	}

	@Override
	public void initData() {
		// Must run before initView, which gives this list to the adapter, and before onResume,
		// which checks whether it is empty.
		List = new ArrayList<CollectBean>();
	}

	@Override
	public void initView() {
		listView_video = (SingleLayoutListView) view
				.findViewById(R.id.listView_video);
		// Pull-to-refresh is on from the start, while load-more stays off until onFinish learns
		// that a next page exists.
		listView_video.setCanRefresh(true);
		listView_video.setAutoLoadMore(true);
		listView_video.setCanLoadMore(false);
		adapter = new VRVideoAdapter(getActivity(), List);
		listView_video.setAdapter(adapter);
		
	}

	@Override
	public void setListener() {
		listView_video
				.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
					public void onRefresh() {
						// Offline, the pull is ended without a request; online, the rows are
						// cleared and page reset to 1 so the reply takes the replace branch in
						// onFinish.
						NetworkUtil networkUtil = NetworkUtil.getInstance(getActivity());
						if (!networkUtil.checkConnection()) {
							alertToast("网络出现异常");
							listView_video.onRefreshComplete();
						} else {
							List.clear();
							adapter.notifyDataSetChanged();
							page = 1;
							loadingData();
						}
					}
				});
		listView_video
				.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

					public void onLoadMore() {
						NetworkUtil networkUtil = NetworkUtil.getInstance(getActivity());
						// Offline ends load-more with a toast. Otherwise a request goes out only
						// while page is within total_page and the stored flag is not "1". With
						// total_page still 0 and page 1, the else branch turns load-more off.
						if (!networkUtil.checkConnection()) {
							alertToast("网络出现异常");
							listView_video.onLoadMoreComplete();
						} else if (page <= total_page) {
							
							// "isVideoLoadOver" equal to "1" marks this list's last page as reached.
							if (!IApplication.getInstance().getSp().getString("isVideoLoadOver","").equals("1")) {
								loadingData();
							}
						}else {
							IApplication.getInstance().saveValue("isVideoLoadOver", "1");
							alertToast("没有更多数据");
							listView_video.onLoadMoreComplete();
							listView_video.setCanLoadMore(false);
							listView_video.setAutoLoadMore(false);
							listView_video.removeView();
						}
					}
				});
		listView_video.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 长按过的条目在抬起时恢复显示
					if (positionFlag >= 0 && positionFlag < List.size()
							&& !List.get(positionFlag).isFlag()) {
						List.get(positionFlag).setFlag(true);
						rl.setVisibility(View.VISIBLE);
					}
					LogUtil.i("ACTION_UP");
					break;
				case MotionEvent.ACTION_DOWN:
					
					LogUtil.i("ACTION_DOWN");
					
					break;
				}
				// Returning false leaves the event to the list itself, so scrolling, clicks and
				// long presses still work.
				return false;
			}
		});
		listView_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				// Every extra is a String; position - 1 is computed before joining with "", so row
				// 4 gives "3".
				intent.putExtra("position", position - 1 + "");
				LogUtil.i("position==" + position);
				// The cast needs List to be Serializable at runtime, which the ArrayList made in
				// initData and on page-1 replies is.
				intent.putExtra("list", (Serializable) List);
				intent.putExtra("total", total);
				intent.putExtra("cur_page", cur_page);
				intent.putExtra("total_page", total_page + "");
				intent.putExtra("mode", mode);
				intent.putExtra("jinru", "1");
				intent.putExtra("jin", "shouye");
				showResourcesActivity.startActivity(intent);
			}
		});
		listView_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View itemView, int position,
					long id) {
				// position - 1 turns the list row into a List index, so row 1 is item 0. Returning
				// true consumes the long press, so no click fires for it.
				positionFlag=position-1;
				List.get(position - 1).setFlag(false);
				rl=(RelativeLayout) itemView.findViewById(R.id.rela_show);
				rl.setVisibility(View.GONE);
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A resume requests the current page only while it is not loaded yet: the first page, or
		// the next one while "isVideoLoadOver" says pages remain. onFinish appends it unless page is 1.
		if (List.isEmpty() || !IApplication.getInstance().getSp().getString("isVideoLoadOver","").equals("1")) {
			loadingData();
		}
	}

	/**
	 * Left empty; the first request comes from onResume.
	 */
	@Override
	public void processLogic() {

	}

	/**
	 * 初始化视频列表
	 */
	private void loadingData() {
        String num="30";
        // Asks for page number page with 30 items. The "videolist" tag comes back as threadName in
        // onFinish, which ignores replies with any other tag. The request handle is kept in the
        // inherited request field.
        request=HttpFactory.getVideoListRequest(getActivity(), this, mode, "", page+"", num, "videolist");
	}
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		// Any reply ends the pull or load-more that asked for it; a full page sets the list's state below.
		listView_video.onRefreshComplete();
		listView_video.onLoadMoreComplete();
		if (success) {
			LogUtil.i("成功了");
			boolean video_list = threadName.equals("videolist");
			JSONObject jo;
			try {
				if (video_list) {
					jo = new JSONObject(respond);
					JSONArray ja = jo.optJSONArray("contents");
					// getString throws JSONException when code is missing, and the catch below
					// logs it; any code other than "100" leaves the rows and page unchanged.
					String code = jo.getString("code");
					if ("100".equals(code)) {
						JSONObject jo1 = jo.optJSONObject("page");
						// page.total_page arrives as a string and is parsed here; onLoadMore then
						// compares page against it.
						total_page = Integer.parseInt(jo1
								.getString("total_page"));
						total = jo1.getString("total");
						cur_page = jo1.getString("cur_page");
						LogUtil.i("total_page====" + total_page);
						LogUtil.i("total====" + total);
						// With zero pages nothing is added; page goes back to 1 and load-more
						// follows the stored "isVideoLoadOver" value.
						if (total_page == 0) {
							page=1;
							if (!IApplication.getInstance().getSp().getString("isVideoLoadOver","").equals("1")) {
								listView_video.setCanLoadMore(true);
								listView_video.setAutoLoadMore(true);
								listView_video.onLoadMoreComplete();
							}else {
								listView_video.setCanLoadMore(false);
								listView_video.setAutoLoadMore(false);
								listView_video.removeView();
							}
							listView_video.onRefreshComplete();
						} else {
							if (page == 1) {
								// A page-1 reply swaps in a fresh ArrayList instead of appending,
								// so a refresh never duplicates rows.
								List = new ArrayList<CollectBean>();
								// Here List is the java.util type, while the List on the line
								// above is this class's field; Java tells them apart by where the
								// name appears.
								List<CollectBean> favorListFist = new JsonCommonParse()
										.parseJsonArray(ja, CollectBean.class);
								for (int i = 0; i < favorListFist.size(); i++) {
									// Every parsed item starts with flag true, the state the
									// long-press code treats as shown.
									favorListFist.get(i).setFlag(true);
								}
								List.addAll(favorListFist);
								LogUtil.i("List==" + List);
								adapter.setData(List);
								if (page < total_page) {
									page++;
									IApplication.getInstance().saveValue("isVideoLoadOver", "0");
									listView_video.onRefreshComplete();
									listView_video.setCanLoadMore(true);
									listView_video.setAutoLoadMore(true);
									listView_video.onLoadMoreComplete();
								} else {
									IApplication.getInstance().saveValue("isVideoLoadOver", "1");
									listView_video.onRefreshComplete();
									listView_video.setCanLoadMore(false);
									listView_video.setAutoLoadMore(false);
									listView_video.removeView();
								}
								listView_video.setVisibility(View.VISIBLE);
							} else {
								// Later pages extend the adapter's current list; 30 rows from page
								// 1 plus a full second page give 60.
								List = adapter.getAllShopList();
								List<CollectBean> favorListSecond = new JsonCommonParse()
										.parseJsonArray(ja, CollectBean.class);
								for (int i = 0; i < favorListSecond.size(); i++) {
									favorListSecond.get(i).setFlag(true);
								}
								List.addAll(favorListSecond);
								adapter.setData(List);
								// page counts the next page to fetch and advances only while pages
								// remain. With total_page 2: after page 1 it becomes 2, then stays
								// 2 and "isVideoLoadOver" becomes "1".
								if (page < total_page) {
									IApplication.getInstance().saveValue("isVideoLoadOver", "0");
									page++;
									listView_video.onRefreshComplete();
									listView_video.setCanLoadMore(true);
									listView_video.setAutoLoadMore(true);
									listView_video.onLoadMoreComplete();
								} else {
									IApplication.getInstance().saveValue("isVideoLoadOver", "1");
									listView_video.onLoadMoreComplete();
									listView_video.setCanLoadMore(false);
									listView_video.setAutoLoadMore(false);
									listView_video.removeView();
								}
								
							}
							// Runs after either branch's setData so the list redraws with the new
							// rows.
							adapter.notifyDataSetChanged();
						}
					} 
				}
			} catch (JSONException e) {
				// Parse errors are only logged; the refresh and load-more indicators were already
				// ended at the top.
				e.printStackTrace();
			}
		}

	}
	
}
