/*
 * Shows the signed-in user's collected items as a paged list with pull-to-refresh and load-more,
 * and lets the edit button switch the adapter into edit mode. onCreate reads the "isLogining"
 * value, and only when it is "1" does it wire the list listeners and request page 1. Each request
 * goes through HttpFactory with the "getcollect" tag, and onFinish parses the reply, replaces or
 * extends favorList and advances page. The stored "isCollectLoadOver" value decides whether
 * further pages are fetched, and both onFinish and the load-more listener write it. Tapping a row
 * opens DetailActivity with the whole loaded list and the paging fields.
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
import com.cn.taldedex.adapter.MyCollectAdapter;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.db.NativeDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.parsresponse.json.JsonCommonParse;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.view.SingleLayoutListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：我的收藏
 * 
 * **/
public class MyCollectActivity extends BaseActivity
{
	
	
	/**
	 * Whether the adapter shows its edit state; tv_ok toggles it and passes it to the adapter each
	 * time.
	 */
	private boolean isEdit = false;
	
	
	// 返回按钮
	private ImageView img_back;

	/**
	 * Edit toggle button; its text switches between "编辑" and "完成" to follow isEdit.
	 */
	private TextView tv_ok;

	// 收藏列表
	private SingleLayoutListView listView_collect;
	
	//收藏列表适配器
	private MyCollectAdapter adapter;
	
	
	// 存放我的收藏列表
	private List<CollectBean> favorList = new ArrayList<CollectBean>();
	
	/**
	 * Next page to request. A pull-to-refresh resets it to 1, and onFinish raises it only while
	 * pages remain, so with total_page 3 it goes 1, 2, 3 and then stays at 3.
	 */
	private int page = 1;
	
	/**
	 * Paging values from the last "getcollect" reply, forwarded to DetailActivity as strings on a
	 * row tap.
	 */
	private int total_page;
	private int total;
	private String cur_page;
	
	
	/**
	 * Empty-state layout; NoData makes it visible when the server reports zero items.
	 */
	private RelativeLayout rela_noDate;
	/**
	 * "1" when signed in; read once in onCreate and checked again by the tv_ok branch.
	 */
	String isLogin;
	/**
	 * Locally stored collection, filled only by NoLoginGetMyCollectList.
	 */
	List<CollectBean>List;
	private TextView tv_back;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		initView();
		
		// When not signed in, no list listeners are set here and no request is sent.
		if(isLogin.equals("1")){
			intDate();
			getCollectList();
		}
		
		setOnClickListener();
	}

	
	private void intDate()
	{
		
		// The adapter is built over favorList; onFinish later swaps its data with setData.
		if(adapter==null){
			adapter= new MyCollectAdapter(this,favorList);
		}
		
		listView_collect.setAdapter(adapter);
		adapter.setIsLogin("1");
		
		// 下拉刷新
		listView_collect.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{

				NetworkUtil networkUtil = NetworkUtil
						.getInstance(MyCollectActivity.this);
				if (!(networkUtil.checkConnection()))
				{
					alertToast("请检查网络");
					// ⑧结束刷新
					listView_collect.onRefreshComplete();
				} else
				{
					// A refresh restarts from page 1, which makes onFinish rebuild favorList
					// instead of appending to it.
					page = 1;
					getCollectList();
				}

			}

		});
		

		// 上拉加载更多
		listView_collect.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener()
		{

			public void onLoadMore()
			{

				NetworkUtil networkUtil = NetworkUtil
						.getInstance(MyCollectActivity.this);
				if (!(networkUtil.checkConnection()))
				{
					alertToast("请检查网络");
					listView_collect.onLoadMoreComplete();
				} else
				{

					// isLoadOver is kept in the app-wide store under this screen's own key.
					if (page <= total_page)
					{
						String isLoadOver = IApplication.getInstance()
								.getSp().getString("isCollectLoadOver", "");
						if (!isLoadOver.equals("1"))
						{
							getCollectList();
						} else
						{
							alertToast("没有更多商品");
						}
					} else
					{
						// Reached when page is past total_page, for example while total_page is
						// still 0 before any reply. The flag then blocks later load-more requests
						// until a reply with more pages sets it back to "0".
						IApplication.getInstance().saveValue("isCollectLoadOver",
								"1");
						alertToast("没有更多商品");
					}

				}

			}
		});
		
		
		/* 收藏列表item的点击事件 */
		listView_collect.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
			
				// List positions are shifted by one, so row 1 maps to favorList index 0. The full
				// list, the paging values and the chosen item's mode go to DetailActivity.
				Intent intent=new Intent(MyCollectActivity.this,DetailActivity.class);
				intent.putExtra("position", position-1+"");
				LogUtil.i("position=="+position);
				intent.putExtra("list", (Serializable)favorList);
				intent.putExtra("total", total+"");
				LogUtil.i("total222=="+total);
				intent.putExtra("total_page", total_page+"");
				intent.putExtra("cur_page", cur_page);
				intent.putExtra("mode", favorList.get(position-1).getMode());
				intent.putExtra("jinru", "1");
				intent.putExtra("jin", "no");
				startActivity(intent);
			}
		});
		 
		
		
	}
	


	private void initView()
	{
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		listView_collect = (SingleLayoutListView) findViewById(R.id.listView_collect);
		rela_noDate=(RelativeLayout) findViewById(R.id.rela_noDate);
		tv_back = (TextView) findViewById(R.id.tv_back);
			
	}


	/**
	 * Shows the locally stored collection in a new adapter in signed-out mode and keeps the
	 * current edit state. An empty local list leaves the current adapter as it is.
	 */
	public void NoLoginGetMyCollectList()
	{
		List=NativeDateService.getInstance(this).queryMyCollect();
		
		if(List.size()>0){
			adapter= new MyCollectAdapter(this,List);
			listView_collect.setAdapter(adapter);
			adapter.setIsLogin("0");
			adapter.setEdit(isEdit);
			adapter.notifyDataSetChanged();
		}
			
	}
	
	private void setOnClickListener()
	{
		img_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		NetworkUtil networkUtil = NetworkUtil
				.getInstance(MyCollectActivity.this);
		switch (v.getId())
		{
		case R.id.img_back:
		case R.id.tv_back:
			finishCurrent(this);
			break;

		// In both branches an empty favorList keeps isEdit unchanged and makes tv_ok unclickable.
		// In the signed-in branch, a "完成" label is first reset to "编辑" and the button stays
		// clickable.
		case R.id.tv_ok:
			if(isLogin.equals("1")){
				if (!networkUtil.checkConnection())
				{
					alertToast("网络出现异常");
					// Without a network the button stays clickable for when the network is back.
					tv_ok.setClickable(true);
					return;
				}
				
				if(favorList.size()==0){
					LogUtil.i("现在是=="+tv_ok.getText().toString());
					if(tv_ok.getText().toString().equals("完成")){
						tv_ok.setClickable(true);
						tv_ok.setText("编辑");
					}else{
						tv_ok.setClickable(false);
					}
					return;
				}

				// The label names the action of the next tap: entering edit mode shows "完成" and
				// leaving it shows "编辑".
				if (isEdit)
				{
					tv_ok.setText("编辑");
				} else
				{
					tv_ok.setText("完成");
				}

				isEdit = !isEdit;

				adapter.setEdit(isEdit);

			}else{
				// The signed-out path still uses favorList, which only "getcollect" replies fill.
				// Here a missing network disables tv_ok.
				if (!networkUtil.checkConnection())
				{
					alertToast("网络出现异常");
					tv_ok.setClickable(false);
					return;
				}
				
				if(favorList.size()==0){
					tv_ok.setClickable(false);
					return;
				}
				
				if (isEdit)
				{
					tv_ok.setText("编辑");
				} else
				{
					tv_ok.setText("完成");
				}

				isEdit = !isEdit;

				adapter.setEdit(isEdit);
				
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * <p>
	 * 我的收藏列表
	 * </p>
	 */
	private void getCollectList()
	{

		// Requests 30 items of the current page. The reply reaches onFinish under the "getcollect"
		// tag, and request keeps what HttpFactory returns.
		request = HttpFactory.GetCollectList(this, this, page + "",
				"30", "getcollect");
		
	}

	/**
	 * Any "getcollect" reply ends the refresh and the load-more. Only a successful one with code
	 * "100" changes the list. Other codes are ignored, and a JSONException is only printed.
	 */
	@Override
	public void onFinish(boolean success, String respond, String threadName)
	{
		super.onFinish(success, respond, threadName);
		if ("getcollect".equals(threadName))
		{
			listView_collect.onRefreshComplete();
			listView_collect.onLoadMoreComplete();
		}
		if (success)
		{

			if (threadName.equals("getcollect"))
			{

				try
				{
					JSONObject jo = new JSONObject(respond);
					// getString throws JSONException when "code" is absent, so such a reply goes
					// to the catch and changes nothing.
					String code = jo.getString("code");
					if ("100".equals(code))
					{
						JSONArray collect = jo
								.optJSONArray("contents");
						
						
						JSONObject jo1 = jo.optJSONObject("page");
						
						// Page numbers arrive as strings inside "page" and are parsed to ints.
						total_page = Integer.parseInt(jo1.getString("total_page"));
						total = Integer.parseInt(jo1.getString("total"));
						LogUtil.i("total=="+total);
						cur_page = jo1.getString("cur_page");
						
						LogUtil.i("total_page===="+total_page);
						// With zero items the empty layout is shown, and the stored flag then only
						// decides whether the load-more footer stays enabled.
						if(total==0){	
							
							NoData();
							String isLoadOver= IApplication.getInstance().getSp().getString("isCollectLoadOver", "");
							if(!isLoadOver.equals("1")){
								listView_collect.setCanLoadMore(true);
								listView_collect.setAutoLoadMore(true);
								listView_collect.onLoadMoreComplete();
							}else{
								listView_collect.setCanLoadMore(false);
								listView_collect.setAutoLoadMore(false);
								listView_collect.removeView();
							}
							
							listView_collect.onRefreshComplete();
						}else{
							
							if(page==1){
								// First page: a fresh favorList is parsed from "contents", so a
								// refresh drops rows from earlier pages.
								favorList = new ArrayList<CollectBean>();
								JsonCommonParse jp = new JsonCommonParse();
								favorList.addAll(jp.parseJsonArray(
										collect, CollectBean.class));
								LogUtil.i("favorList==" + favorList);
								adapter.setData(favorList);
								// If more pages remain, page advances and the flag is cleared to
								// "0". Otherwise the flag is set to "1" and the load-more footer
								// is removed.
								if(page<total_page){
									page++;
									IApplication.getInstance().saveValue("isCollectLoadOver",
											"0");
									listView_collect.onRefreshComplete();
									listView_collect.setCanLoadMore(true);
									listView_collect.setAutoLoadMore(true);
									listView_collect.onLoadMoreComplete();
								}else{
									IApplication.getInstance().saveValue("isCollectLoadOver",
											"1");
									listView_collect.onRefreshComplete();
									listView_collect.setCanLoadMore(false);
									listView_collect.setAutoLoadMore(false);
									listView_collect.removeView();
								}
								
								listView_collect.setVisibility(View.VISIBLE);
							}else{
								// Later pages append to the adapter's current list, so rows pile
								// up in request order.
								favorList = adapter.getAllShopList();
								JsonCommonParse jp = new JsonCommonParse();
								List<CollectBean> list = new ArrayList<CollectBean>();
								list = (jp.parseJsonArray(collect, CollectBean.class));
								favorList.addAll(list);
								adapter.setData(favorList);
								
								if (page < total_page) {
									IApplication.getInstance().saveValue("isCollectLoadOver",
											"0");
									page++;
									listView_collect.onRefreshComplete();
									listView_collect.setCanLoadMore(true);
									listView_collect.setAutoLoadMore(true);
									listView_collect.onLoadMoreComplete();// 添加完毕之后
								} else {
									IApplication.getInstance().saveValue("isCollectLoadOver",
											"1");
									listView_collect.onLoadMoreComplete();
									listView_collect.setCanLoadMore(false);
									listView_collect.setAutoLoadMore(false);
									listView_collect.removeView();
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
	
	public void NoData()
	{
		rela_noDate.setVisibility(View.VISIBLE);
		listView_collect.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart("我的收藏");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏");
		MobclickAgent.onPause(this);
	}
	
	
	
}
