/*
 * Shows a paged grid of topics fetched 30 entries at a time: pulling down reloads from the first
 * page and pulling up appends the next one. initData creates the list, initView binds it to a
 * FindMoreAdapter and the pull view listeners, setListener wires the touch and item handlers, and
 * processLogic sends the first request. Every request goes through getProducts with the current
 * page. onFinish parses the reply, replaces or extends the list, advances page and turns
 * pull-to-load on or off. The page field is shared state: the header listener resets it and each
 * response moves it forward.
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
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.activity.SpecialDetailActivity;
import com.cn.taldedex.adapter.FindMoreAdapter;
import com.cn.taldedex.base.BaseFragment;
import com.cn.taldedex.entity.TopicsBean;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.parsresponse.json.JsonCommonParse;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：发现更多
 * 
 */
public class FindMoreFragment extends BaseFragment {
	private GridView mGridView;
	private ShowResourcesActivity showResourcesActivity;
	/**
	 * Click, long-press and touch handlers index this list by grid position, so it has to stay in
	 * step with the adapter's rows.
	 */
	private List<TopicsBean> favorList = null;// 存放所有列表信息
	/**
	 * Next page to request, starting at 1. A header pull resets it to 1, and each reply with pages
	 * left raises it by one, so a footer pull asks for the following page.
	 */
	private int page = 1;
	private int total_page;//总共可以请求的页数
	private PullToRefreshView mPulltoRefreshGrid;//下啦刷新类
	private FindMoreAdapter adapter;
	/**
	 * Position of the row last long-pressed; the touch handler checks it against favorList's size
	 * before use, because a refresh may have shortened the list.
	 */
	private int positionFlag;//编辑状态的下标
	private RelativeLayout rl;//控制取消键是否显示
	/**
	 * Keeps the host for starting the detail screen; the host must be a ShowResourcesActivity, or
	 * the cast throws ClassCastException.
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
		return inflater.inflate(R.layout.findmore_list_fagment, container, false);
	}

	@Override
	public void initData() {
		// Starts empty so the adapter built in initView has a list before the first reply arrives.
		favorList = new ArrayList<TopicsBean>();
		
	}

	@Override
	public void initView() {
		mPulltoRefreshGrid = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_grid);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		// 给PullToRefreshView设置监听器
		mPulltoRefreshGrid.setOnHeaderRefreshListener(headerListener);
		mPulltoRefreshGrid.setOnFooterRefreshListener(footerListener);
		adapter = new FindMoreAdapter(getActivity(), favorList);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		// A long press puts a row in edit state (flag false, its rela_show layout hidden); the
		// next finger lift on the grid undoes this by setting the flag back to true and showing
		// that layout again.
		mGridView.setOnTouchListener(new View.OnTouchListener() {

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
				// Returning false leaves the event to the grid, so scrolling, clicks and long
				// presses still work.
				return false;
			}

		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				positionFlag = position;
				favorList.get(position).setFlag(false);
				rl = (RelativeLayout) view.findViewById(R.id.rela_show);
				
				rl.setVisibility(View.GONE);
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same gesture.
				return true;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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
	 * Asks for 30 entries of the current page; the reply comes back to onFinish tagged "findmore",
	 * which is how onFinish picks it out.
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
		// Any reply ends the header or footer pull that asked for it.
		gridRefreshComplete();
		// A failed reply or another tag leaves the list and page as they are.
		if (isSuccess) {
			if (threadName.equals("findmore")) {
				try {
					JSONObject jo = new JSONObject(respond);
					JSONArray ja = jo.optJSONArray("contents");
					String code = jo.getString("code");

					// Only code "100" is handled; any other code changes nothing. A JSONException
					// from the body, or a missing code, is caught below with the same result.
					if ("100".equals(code)) {
						JSONObject jo1 = jo.optJSONObject("page");
						total_page = Integer.parseInt(jo1.getString("total_page"));
						// Zero pages: page is reset to 1 and pull-to-load is turned off, while the
						// grid keeps what it already shows.
						if(total_page == 0){
							page = 1;
							mPulltoRefreshGrid.setEnablePullLoadMoreDataStatus(false);
						}else{
							// Page 1 comes from the first load or a header pull, so the list is
							// rebuilt from this reply alone. Example with total_page 3: after this
							// reply page becomes 2 and loading more is enabled.
							if (page == 1) { // 第一次请求
								favorList = new ArrayList<TopicsBean>();
								List<TopicsBean> favorListFist = new JsonCommonParse().parseJsonArray(ja,TopicsBean.class);
								for (int i = 0; i < favorListFist.size(); i++) {
									// Each fresh row starts out of edit state.
									favorListFist.get(i).setFlag(true);
								}
								favorList.addAll(favorListFist);
								LogUtil.i("favorList=="+favorList);
								adapter.setData(favorList);	
								if(page < total_page){
									page++;
									mPulltoRefreshGrid.setEnablePullLoadMoreDataStatus(true);//开启加载更多
								}else{
									mPulltoRefreshGrid.setEnablePullLoadMoreDataStatus(false);
								}
								mGridView.setVisibility(View.VISIBLE);
							} else {
								favorList = adapter.getAllShopList();
								List<TopicsBean> favorListSecond = new JsonCommonParse().parseJsonArray(ja,TopicsBean.class);
								for (int i = 0; i < favorListSecond.size(); i++) {
									favorListSecond.get(i).setFlag(true);
								}
								
								favorList.addAll(favorListSecond);
								adapter.setData(favorList);
								if(page < total_page){
									page++;
									mPulltoRefreshGrid.setEnablePullLoadMoreDataStatus(true);//开启加载更多
								}else{
									IApplication.getInstance().saveValue("isFindLoadOver", "1");
									mPulltoRefreshGrid.setEnablePullLoadMoreDataStatus(false);
								}
							}
							adapter.notifyDataSetChanged();
						}
						adapter.notifyDataSetChanged();
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	/**
	 * 通知刷新和加载更多完成
	 */
	private void gridRefreshComplete() {
		// Both are ended because onFinish cannot tell whether a header or a footer pull started
		// the request.
		mPulltoRefreshGrid.onHeaderRefreshComplete();
		mPulltoRefreshGrid.onFooterRefreshComplete();
        
    }
	// 下拉刷新初始化请求数据
	private PullToRefreshView.OnHeaderRefreshListener headerListener = new PullToRefreshView.OnHeaderRefreshListener() {
		// When offline, the header animation is stopped here, since no reply will come to end it.
		// Otherwise page goes back to 1, so onFinish rebuilds the list.
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			NetworkUtil networkUtil = NetworkUtil.getInstance(getActivity());
			if (!networkUtil.checkConnection()) {
				alertToast("网络出现异常");
				mPulltoRefreshGrid.onHeaderRefreshComplete();
				return;
			}
			page = 1;
			getProducts();// 刷新请求
		}
	};
	// 上拉加载更多
	private PullToRefreshView.OnFooterRefreshListener footerListener = new PullToRefreshView.OnFooterRefreshListener() {
		// Leaves page unchanged: the previous reply already moved it to the next page to fetch.
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			NetworkUtil networkUtil = NetworkUtil.getInstance(getActivity());
			if (!networkUtil.checkConnection()) {
				alertToast("网络出现异常");
				mPulltoRefreshGrid.onFooterRefreshComplete();
				return;
			}
			getProducts();// 加载更多
		}
	};
	
	/**
	 * Sends the first request with the current page, which is 1 on a fresh fragment.
	 */
	@Override
	public void processLogic() {
		getProducts();		
	}
	
	@Override
	public void onResume() {
		// Redraws the rows from the adapter's current data on each resume; the adapter must
		// already exist, so initView has to have run.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
}
