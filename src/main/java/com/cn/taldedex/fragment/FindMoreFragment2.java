/*
 * Shows the same paged topic list in a SingleLayoutListView, fetching 30 entries per request.
 * Pull-to-refresh restarts from page 1, and automatic load-more appends later pages. initData,
 * initView and setListener build the list, the adapter and the handlers, and processLogic sends
 * the first request through getProducts. onFinish parses each "findmore" reply, rebuilds or
 * extends the list, advances page and decides whether load-more stays on. Besides page and
 * total_page, the stored value isLoadOver is shared state: replies write "1" when no pages remain
 * and "0" when more do, and both the load-more handler and the empty-result branch read it.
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
import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.activity.SpecialDetailActivity;
import com.cn.taldedex.adapter.FindMoreAdapter2;
import com.cn.taldedex.base.BaseFragment;
import com.cn.taldedex.entity.TopicsBean;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.parsresponse.json.JsonCommonParse;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：发现更多
 * 
 */
public class FindMoreFragment2 extends BaseFragment {
	private SingleLayoutListView listview_findmore;
	private ShowResourcesActivity showResourcesActivity;
	private List<TopicsBean> favorList = null;// 存放所有列表信息
	/**
	 * Next page to request. Refresh sets it to 1, and each reply with pages remaining adds one, so
	 * on that path it stops at total_page.
	 */
	private int page = 1;
	String total;//总条数
	/**
	 * Stays 0 until the first successful reply; after that it holds the page count from the latest
	 * reply.
	 */
	private int total_page;//加载的最大页数
	private String cur_page;//当前页
	private FindMoreAdapter2 adapter;
	private int positionFlag;//编辑状态的下标
	private RelativeLayout rl;//控制取消键是否显示
	/**
	 * Keeps the host for starting the detail screen; a host that is not a ShowResourcesActivity
	 * makes the cast throw ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity !=null) {
			showResourcesActivity = (ShowResourcesActivity) activity;
		}
		
	}
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.findmore_list_fagment2, container, false);
	}

	@Override
	public void initData() {
		favorList = new ArrayList<TopicsBean>();
		
	}

	@Override
	public void initView() {
		listview_findmore = (SingleLayoutListView) view.findViewById(R.id.listview_findmore);
		listview_findmore.setCanRefresh(true);
		listview_findmore.setAutoLoadMore(true);// 自动加载更多
		// Load-more stays off until a reply shows that more than one page exists.
		listview_findmore.setCanLoadMore(false);
		adapter = new FindMoreAdapter2(getActivity(), favorList);
		listview_findmore.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		listview_findmore.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				NetworkUtil networkUtil = NetworkUtil.getInstance(getActivity());
				if (!networkUtil.checkConnection()) {
					alertToast("网络出现异常");
					listview_findmore.onRefreshComplete();
					return;
				}
				// Clearing before the request empties the list on screen at once; the page-1 reply
				// then fills it with a new list.
				favorList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getProducts();// 刷新请求			
			}
		});
		listview_findmore.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				NetworkUtil networkUtil = NetworkUtil.getInstance(getActivity());
				if (!networkUtil.checkConnection()) {
					alertToast("网络出现异常");
					listview_findmore.onLoadMoreComplete();
					return;
				} 
				// Reached when the page count allows no more, e.g. before any reply total_page is
				// still 0, so page 1 exceeds it. The same holds after a reply with zero pages.
				// Load-more is then shut off and isLoadOver is saved as "1".
				if(page > total_page){
					IApplication.getInstance().saveValue("isLoadOver", "1");
					alertToast("没有更多数据");
					listview_findmore.onLoadMoreComplete();
					listview_findmore.setCanLoadMore(false);
					listview_findmore.setAutoLoadMore(false);
					listview_findmore.removeView();
					return;
				}
				// isLoadOver is a stored value. A "1" blocks requests here until a page-1 response
				// with more pages writes "0" again.
				if(!IApplication.getInstance().getSp().getString("isLoadOver", "").equals("1")){
					getProducts();//加载更多
				}
			}
		});
		// On finger lift, the row last long-pressed leaves edit state: its flag is set back to
		// true and its rela_show layout is shown again. The size check covers a list that a
		// refresh has cleared since the long press.
		listview_findmore.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://按下
					LogUtil.i("ACTION_DOWN");
					break;
				case MotionEvent.ACTION_UP://抬起
					if(positionFlag < favorList.size() && !favorList.get(positionFlag).isFlag()){
						favorList.get(positionFlag).setFlag(true);
						rl.setVisibility(View.VISIBLE);
					}
					LogUtil.i("ACTION_UP");
					
					break;
				default:
					break;
				}
				// Returning false leaves the event to the list, so scrolling and item clicks still
				// work.
				return false;		
			}
		});
		listview_findmore.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				positionFlag = position;
				favorList.get(position).setFlag(false);
				rl = (RelativeLayout) view.findViewById(R.id.rela_show);
				rl.setVisibility(View.GONE);
				// Returning true consumes the long press, so onItemClick does not also fire.
				return true;
			}
		});
		listview_findmore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen for the tapped topic, passing its id as categoryi_id and
				// its name as titleName.
				Intent intent = new Intent(getActivity(), SpecialDetailActivity.class);
				intent.putExtra("categoryi_id", favorList.get(position).getId());
				intent.putExtra("titleName", favorList.get(position).getName());
				showResourcesActivity.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Asks for 30 entries of the current page; onFinish recognises the reply by the "findmore"
	 * tag.
	 */
	public void getProducts() {
		String numbers = "30";
		request = HttpFactory.getFindMoreList(getActivity(),this,page+"",numbers,"findmore");
		
	}

	/*
	 * 处理列表请求结果
	 */
	@Override
	public void onFinish(boolean isSuccess, String respond, String threadName) {
		super.onFinish(isSuccess, respond, threadName);
		// Any reply ends the pull or load-more that asked for it; a full page sets the list's state below.
		listview_findmore.onRefreshComplete();
		listview_findmore.onLoadMoreComplete();
		// A failed reply or another tag leaves the list, page and isLoadOver as they are.
		if (isSuccess) {
			if (threadName.equals("findmore")) {
				try {
					JSONObject jo = new JSONObject(respond);
					JSONArray ja = jo.optJSONArray("contents");
					String code = jo.getString("code");

					// Only code "100" is handled; a JSONException from the body or a missing code
					// is caught below and changes nothing.
					if ("100".equals(code)) {
						JSONObject jo1 = jo.optJSONObject("page");
						total_page = Integer.parseInt(jo1.getString("total_page"));
						total = jo1.getString("total");
						cur_page = jo1.getString("cur_page");
						LogUtil.i("total_page===="+total_page);
						LogUtil.i("total===="+total);
						// Zero pages: page goes back to 1, and load-more is turned on or off from
						// the stored isLoadOver rather than from this reply, so an earlier "1"
						// keeps it off.
						if(total_page == 0){
							page = 1;
							if(!IApplication.getInstance().getSp().getString("isLoadOver", "").equals("1")){
								listview_findmore.setCanLoadMore(true);
								listview_findmore.setAutoLoadMore(true);// 自动加载更多
								listview_findmore.onLoadMoreComplete();
							}else{
								listview_findmore.setCanLoadMore(false);
								listview_findmore.setAutoLoadMore(false);// 自动加载更多
								listview_findmore.removeView();
							}
							listview_findmore.onRefreshComplete();
						}else{
							// Page 1 rebuilds the list from this reply alone. With total_page 2,
							// page becomes 2, isLoadOver "0" is saved and load-more is on. With
							// total_page 1, isLoadOver "1" is saved, load-more is off and
							// removeView is called.
							if (page == 1) { // 第一次请求
								favorList = new ArrayList<TopicsBean>();
								List<TopicsBean> favorListFist = new JsonCommonParse().parseJsonArray(ja,TopicsBean.class);
								for (int i = 0; i < favorListFist.size(); i++) {
									favorListFist.get(i).setFlag(true);
								}
								favorList.addAll(favorListFist);
								LogUtil.i("List=="+favorList);
								adapter.setData(favorList);	
								if(page < total_page){
									page++;
									IApplication.getInstance().saveValue("isLoadOver", "0");
									listview_findmore.onRefreshComplete();
									listview_findmore.setCanLoadMore(true);
									listview_findmore.setAutoLoadMore(true);// 自动加载更多
									listview_findmore.onLoadMoreComplete();
								}else{
									IApplication.getInstance().saveValue("isLoadOver", "1");
									listview_findmore.onRefreshComplete();
									listview_findmore.setCanLoadMore(false);
									listview_findmore.setAutoLoadMore(false);// 自动加载更多
									listview_findmore.removeView();
								}
								listview_findmore.setVisibility(View.VISIBLE);
							} else {
								// Later pages are appended to the adapter's current list. When
								// page has reached total_page, isLoadOver "1" is saved, and the
								// load-more handler then sends no further requests.
								favorList = adapter.getAllShopList();
								List<TopicsBean> favorListSecond = new JsonCommonParse().parseJsonArray(ja,TopicsBean.class);
								for (int i = 0; i < favorListSecond.size(); i++) {
									favorListSecond.get(i).setFlag(true);
								}
								
								favorList.addAll(favorListSecond);
								adapter.setData(favorList);
								if(page < total_page){
									IApplication.getInstance().saveValue("isLoadOver", "0");
									page++;
									listview_findmore.onRefreshComplete();
									listview_findmore.setCanLoadMore(true);
									listview_findmore.setAutoLoadMore(true);// 自动加载更多
									listview_findmore.onLoadMoreComplete();
								}else{
									IApplication.getInstance().saveValue("isLoadOver", "1");
									listview_findmore.onLoadMoreComplete();
									listview_findmore.setCanLoadMore(false);
									listview_findmore.setAutoLoadMore(false);// 自动加载更多
									listview_findmore.removeView();
								}
							}
							// Redraws the rows after either branch has replaced the adapter's
							// data.
							adapter.notifyDataSetChanged();
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	@Override
	public void processLogic() {
		getProducts();		
	}
	
	@Override
	public void onResume() {
		// Redraws the rows on each resume; initView must already have created the adapter.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
}
