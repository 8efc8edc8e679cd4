/*
 * Shows the user's own comments as a paged list with pull-to-refresh and load-more, and tapping a
 * row opens DetailActivity for the commented product. onCreate builds the list and its listeners
 * in inintView, then requests page 1 without checking sign-in. Each "getmycomment" reply reaches
 * onFinish, which parses the comments with Gson, rebuilds or extends favorList and the matching
 * listbean of products, and advances page. The stored "isRemarkLoadOver" value decides whether
 * more pages are requested, and both onFinish and the load-more listener write it.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.adapter.MyRemarkAdapter;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.entity.MyCommentBean;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRemarkActivity extends BaseActivity{
	
	
	
	/**
	 * Loaded comments in row order; null until a page-1 reply builds it, after which onFinish
	 * hands it to the adapter with setData.
	 */
	private List<MyCommentBean> favorList;
	private ImageView  back;
	private MyRemarkAdapter adapter;
	private SingleLayoutListView listView_remark;
	/**
	 * Next page to request. It is reset to 1 on refresh and on an empty reply, and raised only
	 * while page is below total_page.
	 */
	private int page = 1;
	private int total_page;
	int total;
	
	private String cur_page;
	private RelativeLayout rela_noDate;
	
	/**
	 * Products of the loaded comments, in row order. The first page rebuilds it, later pages
	 * append to it; it is sent to DetailActivity.
	 */
	List<CollectBean> listbean;
	/**
	 * Holder for each product as it is copied into listbean.
	 */
	CollectBean bean;
	
	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_remark);
		inintView();
		getMyCommentList();
		setOnClickListener();
	}
	
	private void inintView() {
		back = (ImageView) findViewById(R.id.back);
		listView_remark = (SingleLayoutListView) findViewById(R.id.listView_remark);
		rela_noDate=(RelativeLayout) findViewById(R.id.rela_noDate);
		tv_back = (TextView) findViewById(R.id.tv_back);
		 
		// Load-more starts disabled, and onFinish enables it once a reply shows more pages.
		listView_remark.setCanRefresh(true);
		// 为ListView添加尾部
		listView_remark.setAutoLoadMore(true);
		listView_remark.setCanLoadMore(false);
		
		if(adapter==null){
			adapter= new MyRemarkAdapter(this,favorList);
		}

		listView_remark.setAdapter(adapter);
		
		// 下拉刷新
		listView_remark.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				NetworkUtil networkUtil = NetworkUtil
						.getInstance(MyRemarkActivity.this);
				if(!(networkUtil.checkConnection())){
					alertToast("请检查网络");

					//⑧结束刷新
					listView_remark.onRefreshComplete();
				}else{
					// A refresh restarts from page 1, so onFinish rebuilds favorList and listbean
					// instead of appending.
					page = 1;
					getMyCommentList();
				}
				
			}
		});
		
		
		// 上拉加载更多
		listView_remark.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			public void onLoadMore() {

				NetworkUtil networkUtil = NetworkUtil
						.getInstance(MyRemarkActivity.this);
				if(!(networkUtil.checkConnection())){
					alertToast("请检查网络");
					listView_remark.onLoadMoreComplete();
				}else{
					

					// isLoadOver is kept in the app-wide store under this screen's own key.
					if (page <= total_page) {
						String isLoadOver = IApplication.getInstance().getSp()
								.getString("isRemarkLoadOver", "");
						if (!isLoadOver.equals("1")) {
							getMyCommentList();
						} else {
							alertToast("没有更多商品");
						}
					} else {
						// Reached when page is past total_page, for example before any reply while
						// total_page is 0. The "1" flag then blocks load-more until a reply with
						// more pages clears it.
						IApplication.getInstance().saveValue("isRemarkLoadOver",
								"1");
						alertToast("没有更多商品");
					}


					

				}

			}
		});
		
		
		/* 评论列表item的点击事件 */
		listView_remark.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Positions are shifted by one. Because listbean and favorList are filled in the
				// same order, index position-1 names the same comment in both.
				Intent intent=new Intent(MyRemarkActivity.this,DetailActivity.class);
				intent.putExtra("position", position-1+"");
				LogUtil.i("position=="+position);
				intent.putExtra("list", (Serializable)listbean);
				intent.putExtra("total", total+"");
				intent.putExtra("total_page", total_page+"");
				intent.putExtra("cur_page", cur_page);
				intent.putExtra("mode", favorList.get(position-1).getProduct().getMode());
				intent.putExtra("jinru", "1");
				intent.putExtra("jin", "no");
				startActivity(intent);
			}
		}); 
	}
	/**
	 * <p>
	 * 我的评论列表
	 * </p>
	 */
	public void getMyCommentList() {
		// Requests 30 comments of the current page, tagged "getmycomment" so that onFinish picks
		// up the reply.
		request=HttpFactory.GetMyCommentList(this, this, page+"",
				"30", "getmycomment");
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.back:
			finishCurrent(MyRemarkActivity.this);
			break;

		default:
			break;
		}
	}
	private void setOnClickListener() {
		back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}
	/**
	 * Any "getmycomment" reply ends the refresh and the load-more. Only a successful one with code
	 * "100" changes the list. A JSONException is only printed.
	 */
	@Override
	public void onFinish(boolean success, String respond, String threadName)
	{
		super.onFinish(success, respond, threadName);
		if ("getmycomment".equals(threadName)) {
			listView_remark.onRefreshComplete();
			listView_remark.onLoadMoreComplete();
		}
		if(success){
			
			if(threadName.equals("getmycomment")){
				try
				{
					JSONObject jo = new JSONObject(respond);
					String code = jo.getString("code");
					
					
					if ("100".equals(code)){
						// Parsing "comments" here makes a missing or non-array value throw
						// JSONException before any paging field changes.
						JSONArray comments=new JSONArray(jo.getString("comments"));
						JSONObject jo1 = jo.optJSONObject("page");
						total_page = Integer.parseInt(jo1
								.getString("total_page"));
						total = Integer.parseInt(jo1.getString("total"));
						cur_page = jo1.getString("cur_page");
						
						LogUtil.i("total_page="+total_page);
						
						// With zero comments, page returns to 1, the empty layout is shown, and
						// the stored flag only decides the footer state.
						if(total==0){
							page=1;
							NoDate();
							String isLoadOver= IApplication.getInstance().getSp().getString("isRemarkLoadOver", "");
							if(!isLoadOver.equals("1"))
							{
								listView_remark.setCanLoadMore(true);
								listView_remark.setAutoLoadMore(true);
								listView_remark.onLoadMoreComplete();
							}else
							{
								listView_remark.setCanLoadMore(false);
								listView_remark.setAutoLoadMore(false);
								listView_remark.removeView();
							}
							listView_remark.onRefreshComplete();
							
						}else{
							if(page==1){
								favorList = new ArrayList<MyCommentBean>();
								// Gson reads the comment list with dates in "yyyy-MM-dd HH:mm"
								// form from the same text that already passed the JSONArray parse.
								Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
								List<MyCommentBean> list=gson.fromJson(jo.getString("comments")
										, new TypeToken<List<MyCommentBean> >(){
									}.getType());
								favorList.addAll(list);
								
								// listbean is rebuilt from each comment's product so that
								// DetailActivity gets the products in row order.
								listbean=new ArrayList<CollectBean>();
								for (int i = 0; i < list.size(); i++) {
									bean=list.get(i).getProduct();
									listbean.add(bean);
								}
								
								adapter.setData(favorList);
								// If more pages remain, page advances and the flag becomes "0".
								// Otherwise the flag becomes "1" and the load-more footer is
								// removed.
								if(page < total_page){
									page++;
									IApplication.getInstance().saveValue("isRemarkLoadOver",
											"0");
									listView_remark.onRefreshComplete();
									listView_remark.setCanLoadMore(true);
									listView_remark.setAutoLoadMore(true);
									listView_remark.onLoadMoreComplete();
								}else{
									IApplication.getInstance().saveValue("isRemarkLoadOver",
											"1");
									listView_remark.onRefreshComplete();
									listView_remark.setCanLoadMore(false);
									listView_remark.setAutoLoadMore(false);
									listView_remark.removeView();
								}
								
								listView_remark.setVisibility(View.VISIBLE);
							}else{
								// Later pages append to the adapter's current list and to
								// listbean, which keeps the two aligned by index.
								favorList = adapter.getAllShopList();
								Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
								List<MyCommentBean> list=gson.fromJson(jo.getString("comments")
										, new TypeToken<List<MyCommentBean> >(){
									}.getType());
								favorList.addAll(list);
								
								for (int i = 0; i < list.size(); i++) {
									bean=list.get(i).getProduct();
									listbean.add(bean);
								}
								
								adapter.setData(favorList);
								if (page < total_page) {
									IApplication.getInstance().saveValue("isRemarkLoadOver",
											"0");
									page++;
									listView_remark.onRefreshComplete();
									listView_remark.setCanLoadMore(true);
									listView_remark.setAutoLoadMore(true);
									listView_remark.onLoadMoreComplete();// 添加完毕之后
								} else {
									IApplication.getInstance().saveValue("isRemarkLoadOver",
											"1");
									listView_remark.onLoadMoreComplete();
									listView_remark.setCanLoadMore(false);
									listView_remark.setAutoLoadMore(false);
									listView_remark.removeView();
								}
							}
							adapter.notifyDataSetChanged();	
						}
					
					}
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	public void NoDate()
	{
		listView_remark.setVisibility(View.GONE);
		rela_noDate.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart("我的评论");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("我的评论");
		MobclickAgent.onPause(this);
	}
	
	
	
	
	}
