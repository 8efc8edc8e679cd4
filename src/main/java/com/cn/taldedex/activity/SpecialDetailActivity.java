/*
 * Shows one category's items in a pull-to-refresh list that pages through the server thirty at a
 * time. The category id and title come from the starting intent, and the id builds the request
 * url. getSpecialList requests the page held in page, and onFinish either replaces the list (page
 * 1) or appends to it, then advances page or marks loading as over. That over-state lives in the
 * app-wide preference isSpecialLoadOver, which both onFinish and the load-more listener read, so
 * it outlives this screen. Tapping an item opens DetailActivity with the list and paging state.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.adapter.SpecialAdapter;
import com.cn.taldedex.base.BaseActivity;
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
 * 专题详情页面
 */
public class SpecialDetailActivity extends BaseActivity {
    private ImageView back;
    private TextView title;
    private TextView tv_back;
    private SingleLayoutListView listView;

    /**
     * Set from the intent extra categoryi_id in inintView.
     */
    String categoryi_id;
    String titleName;
    // 拼接url
    String url;
    /**
     * Items shown, each with a flag; onFinish replaces or appends to it and hands it to the
     * adapter, and the click handlers index it as list position minus one.
     */
    private List<CollectBean> favorList = new ArrayList<CollectBean>();

    private SpecialAdapter adapter;
    /**
     * Number of the next page to request, starting at 1; onFinish raises it only while it is below
     * total_page, and a refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Page count from the last successful reply; 0 means the category has no items.
     */
    private int total_page;
    /**
     * cur_page and total are kept as the reply's strings and passed on to DetailActivity.
     */
    private String cur_page;
    String total;
    /**
     * List index of the item last long-pressed, set back to flagged on the next finger-up; 0 until
     * a long press happens.
     */
    private int positionFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        inintView();
        getSpecialList();
        setOnClickListener();
    }


    private void inintView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        listView = (SingleLayoutListView) findViewById(R.id.listView);
        tv_back = (TextView) findViewById(R.id.tv_back);

        // A missing extra gives null here, which string concatenation turns into the text null
        // inside url.
        categoryi_id = getIntent().getStringExtra("categoryi_id");
        // 拼接url
        url = "api/product/category/" + categoryi_id + "/list/";
        titleName = getIntent().getStringExtra("titleName");
        title.setText(titleName);

        // Refresh is allowed from the start, but load-more stays off until onFinish learns there
        // are more pages.
        listView.setCanRefresh(true);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(false);
        if (adapter == null) {
            adapter = new SpecialAdapter(this, favorList);
        }
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkUtil netUtil = NetworkUtil.getInstance(SpecialDetailActivity.this);
                if (!netUtil.checkConnection()) {
                    alertToast("请检查网络");
                    listView.onRefreshComplete();
                } else {
                    // A refresh restarts at page 1, so its reply replaces the list instead of
                    // appending to it.
                    page = 1;
                    getSpecialList();
                }
            }
        });
        listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                NetworkUtil netUtil = NetworkUtil.getInstance(SpecialDetailActivity.this);
                if (!netUtil.checkConnection()) {
                    alertToast("请检查网络");
                    listView.onLoadMoreComplete();
                } else if (page > total_page) {
                    IApplication.getInstance().saveValue("isSpecialLoadOver", "1");
                    alertToast("没有更多商品");
                    listView.onLoadMoreComplete();
                } else {
                    // Otherwise the stored flag decides: any value other than 1, including the
                    // empty default, fetches the next page.
                    String isLoadOver = IApplication.getInstance().getSp().getString("isSpecialLoadOver", "");
                    if (!isLoadOver.equals("1")) {
                        getSpecialList();
                    } else {
                        alertToast("没有更多商品");
                        listView.onLoadMoreComplete();
                    }
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 用户按下屏幕
                        LogUtil.i("ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_UP:
                        // The range and flag checks make this a no-op when no long-pressed item is
                        // waiting, and returning false lets the list still handle the touch.
                        if (positionFlag >= 0 && positionFlag < favorList.size()
                                && favorList.get(positionFlag).isFlag() == false) {
                            favorList.get(positionFlag).setFlag(true);
                            adapter.notifyDataSetChanged();
                        }
                        // 用户松开
                        LogUtil.i("ACTION_UP");
                        break;
                }
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 记录当前长按的是第几个item
                positionFlag = position - 1;
                favorList.get(position - 1).setFlag(false);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the position as a string index into favorList, the whole list cast to
                // Serializable, the paging totals and url, so the detail screen gets the same data
                // and request path.
                Intent intent = new Intent(SpecialDetailActivity.this, DetailActivity.class);
                intent.putExtra("position", position - 1 + "");
                LogUtil.i("position==" + position);
                intent.putExtra("list", (Serializable) favorList);
                intent.putExtra("total", total);
                intent.putExtra("total_page", total_page + "");
                intent.putExtra("cur_page", cur_page);
				intent.putExtra("jinru","2");
                intent.putExtra("mode", favorList.get(position - 1).getMode());
                intent.putExtra("url", url);
                intent.putExtra("jin", "no");

                startActivity(intent);
            }
        });
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    public void getSpecialList() {
        // Requests the page held in page with a page size of 30; the reply reaches onFinish tagged
        // getspeciallist.
        request = HttpFactory.GetSpecialList(url, this, this, page + "", "30", "getspeciallist");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:// 返回
            case R.id.tv_back:
                // Both the back icon and the back text close this screen through finishCurrent.
                finishCurrent(this);
                break;
        }
    }


    @Override
    public void onFinish(boolean isSucceed, String result, String fromWhere) {
        super.onFinish(isSucceed, result, fromWhere);
        // Any reply to a list request ends the refresh and the load-more, a failed one too.
        if ("getspeciallist".equals(fromWhere)) {
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
        }
        // Parsing runs only for successful getspeciallist replies whose code is 100; other codes
        // leave the list as it is, and a JSONException is caught and printed.
        if (isSucceed) {
            boolean flag = fromWhere.equals("getspeciallist");
            JSONObject jsonObject = null;
            try {
                if (flag) {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if ("100".equals(code)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("contents");
                        JSONObject pageObject = jsonObject.optJSONObject("page");
                        // Paging totals are saved from every reply with code 100, before the empty
                        // check.
                        total_page = Integer.parseInt(pageObject.getString("total_page"));
                        total = pageObject.getString("total");
                        cur_page = pageObject.getString("cur_page");
                        LogUtil.i("total_page====" + total_page);
                        // With no pages the list is left as it was and page goes back to 1;
                        // load-more is enabled unless the stored flag already says 1.
                        if (total_page == 0) {// 没有数据时
                            page = 1;
                            // 获取是否加载完毕，加载完设置一个value为1，刷新完成设置一个value为0
                            String isLoadOver = IApplication.getInstance().getSp().getString("isSpecialLoadOver", "");
                            if (!isLoadOver.equals("1")) {
                                // 设置多页
                                listView.setCanLoadMore(true);
                                listView.setAutoLoadMore(true);
                                listView.onLoadMoreComplete();
                            } else {
                                listView.setCanLoadMore(false);
                                listView.setAutoLoadMore(false);
                                listView.removeView();
                            }
                            listView.onRefreshComplete();
                        } else {
                            // Page 1 replaces favorList with a fresh list; parsed items start with
                            // flag true, so none looks long-pressed.
                            if (page == 1) { // 下拉刷新和第一次加载时
                                favorList = new ArrayList<CollectBean>();
                                List<CollectBean> favorListFist = new JsonCommonParse().parseJsonArray(jsonArray,
                                        CollectBean.class);
                                for (int i = 0; i < favorListFist.size(); i++) {
                                    favorListFist.get(i).setFlag(true);
                                }
                                favorList.addAll(favorListFist);
                                adapter.setData(favorList);
                                // Example with total_page 3: the page-1 reply moves page to 2 and
                                // stores 0, the page-2 reply moves it to 3, and the page-3 reply
                                // stores 1 and turns load-more off.
                                if (page < total_page) {
                                    page++;
                                    // 设置多页
                                    IApplication.getInstance().saveValue("isSpecialLoadOver", "0");
                                    listView.onRefreshComplete();
                                    listView.setCanLoadMore(true);
                                    listView.setAutoLoadMore(true);
                                    listView.onLoadMoreComplete();
                                } else {
                                    IApplication.getInstance().saveValue("isSpecialLoadOver", "1");
                                    listView.onRefreshComplete();
                                    listView.setCanLoadMore(false);
                                    listView.setAutoLoadMore(false);
                                    listView.removeView();
                                }
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                // Later pages take the adapter's current list and append the new
                                // items to it.
                                favorList = adapter.getAllShopList();
                                List<CollectBean> favorListSecond = new JsonCommonParse().parseJsonArray(jsonArray,
                                        CollectBean.class);
                                for (int i = 0; i < favorListSecond.size(); i++) {
                                    favorListSecond.get(i).setFlag(true);
                                }
                                favorList.addAll(favorListSecond);
                                adapter.setData(favorList);
                                if (page < total_page) {
                                    IApplication.getInstance().saveValue("isSpecialLoadOver", "0");
                                    // 设置多页
                                    page++;
                                    listView.onRefreshComplete();
                                    listView.setCanLoadMore(true);
                                    listView.setAutoLoadMore(true);
                                    listView.onLoadMoreComplete();
                                } else {
                                    IApplication.getInstance().saveValue("isSpecialLoadOver", "1");
                                    listView.onLoadMoreComplete();
                                    listView.setCanLoadMore(false);
                                    listView.setAutoLoadMore(false);
                                    listView.removeView();
                                }
                            }
                            // Redraws once after either branch; the empty branch above skips this
                            // call.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("专题详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("专题详情");
        MobclickAgent.onPause(this);
    }
}
