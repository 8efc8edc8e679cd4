/*
 * Shows a swipeable detail page for a list of items handed over in the intent, with favourite,
 * comment, share and download actions for the item on screen. onCreate and onNewIntent read the
 * list, position, paging values and mode from the intent, build the views, then bind the current
 * item through updateDate and Intimecha. Replies to HttpFactory requests are handled in onFinish,
 * chosen by the thread-name string passed with each request: they append further pages, adjust
 * favourite counts and reload the favourites list. Downloads run as DownloadTask on
 * DownLoadExecutor and report progress to UIHandler on the main thread, while the shared
 * Constant.ids list serves as the queue of product ids being downloaded.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.adapter.DetailPagerAadpter;
import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.download.DownLoadExecutor;
import com.cn.taldedex.download.DownloadProgressListener;
import com.cn.taldedex.download.FileDownloader;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.HttpType;
import com.cn.taldedex.network.parsresponse.json.JsonCommonParse;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.ToastUtil;
import com.cn.taldedex.view.CommentPop;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ViewPager> {

	private LinearLayout lin_share;

	private TextView describe;

	private RelativeLayout rela_collect, rela_share, rela_comment, rela_cancle,
			rel_top2, rela_download;

	private ImageView img_weibo, img_qqkong, img_qq, img_wechat,
			img_img_wechatkong, img_back, left_menu, img_collect, bottom_bg;

	private ProgressBar progressBar;

	private TextView tv_tag, tv_title, tv_collect, tv_commen, tv_share,
			tv_descption, tv_back, tv_cache;

	private PullToRefreshViewPager mPullToRefreshViewPager;

	private RelativeLayout rela_bottom, rela_touming;

	/**
	 * True when the shown product was found in the favourites list at the last updateCollect; it
	 * decides whether a favourite tap adds or deletes.
	 */
	private boolean isclicked = false;

	CommentPop pop;
	private DetailPagerAadpter adapter;
	/**
	 * mode is "1" for image items and "2" for video items, which picks the cache table, the file
	 * extension and whether the download button shows. addurl is the favourite endpoint for the
	 * current product, and both the add and the delete request use it.
	 */
	private String product_id, mode, total,addurl;
	/**
	 * Refers to the list held in Constant.ids when the activity is built, so ids added through
	 * Constant.ids in the download branch show up here as the download queue.
	 */
	List<String> idList = Constant.ids;
	/**
	 * Last download percentage computed by UIHandler, from 0 to 100; onDestroy saves it as
	 * "xiasize".
	 */
	int result = 0;
	private static final int PROCESSING = 1;
	// 失败
	private static final int FAILURE = -1;
	/**
	 * bean is the item on screen; sqlBean is the cache-table row most recently looked up for it
	 * with chaxun.
	 */
	CollectBean bean;
	CollectBean sqlBean;
	String downloadId;
	/**
	 * Only the most recently started task is kept, so exit() can stop that one alone.
	 */
	private DownloadTask task;
	private String totalStr;
	private int total_page;
	/**
	 * Decided again on each download tap: true starts a new download, false shows the
	 * already-done-or-running toast.
	 */
	boolean nx;
	/**
	 * Last page loaded; onRefresh asks for the next one only while it is below total_page.
	 */
	private int cur_page;
	private String position2;

	/**
	 * Index into list of the page on screen, updated by onPageSelected.
	 */
	int xiabiao;
	String isLogin;

	List<CollectBean> list;

	List<CollectBean> IsCollectedList;

	/**
	 * "shouye" makes back open ShowResourcesActivity instead of finishing this page.
	 */
	String jin;

	private int height;

	String xiasize;

	/**
	 * "1" loads further pages through getVideoListRequest, "2" through GetSpecialList at the
	 * intent's "url".
	 */
	String jinru;

	String findMoreUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// 初始化小视图的高度
		RelativeLayout rl_top_q = (RelativeLayout) findViewById(R.id.rl_top_q);
        // Measuring with UNSPECIFIED gives the view's natural height before any layout pass has
        // run, when its laid-out height would still be 0; CommentPop receives this height.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        rl_top_q.measure(w, h);
        height = rl_top_q.getMeasuredHeight();

		LogUtil.i("onCreateonCreate");
		xiasize = IApplication.getInstance().getStrValue("xiasize");
		isLogin = IApplication.getInstance().getStrValue("isLogining");

		list = (List<CollectBean>) getIntent().getSerializableExtra("list");
		// The "total_page", "cur_page" and "position" extras must be numeric strings, since
		// Integer.parseInt throws on null or on non-digits.
		total_page = Integer.parseInt(getIntent().getStringExtra("total_page"));
		
		jinru=getIntent().getStringExtra("jinru");
		
		jin = getIntent().getStringExtra("jin");
		total = getIntent().getStringExtra("total");
		LogUtil.i("之前的total==" + total);
		position2 = getIntent().getStringExtra("position");
		LogUtil.i("position2=" + position2);
		cur_page = Integer.parseInt(getIntent().getStringExtra("cur_page"));

		mode = getIntent().getStringExtra("mode");
		xiabiao = Integer.parseInt(position2);

		// position must be a valid index into list, or get throws here.
		product_id = list.get(xiabiao).getId();

		LogUtil.i("ssssssssss=" + product_id);
		addurl=HttpType.ADDCOLLECT + product_id + "/";
		bean = list.get(xiabiao);

		// Views must exist before updateDate and Intimecha write into them.
		initView();

		// The favourites list is fetched only when logged in; its reply calls updateCollect to set
		// the icon.
		if (isLogin.equals("1")) {

			getIsCollected();
		}

		updateDate();
		Intimecha();
		setOnClickListener();
	}

	/**
	 * Sets the cache label from the video cache table, for video mode only; image items leave the
	 * label as it was. For example a stored progress of "45" shows "45%", while "100" shows the
	 * cached text and drops the product from the download queue.
	 */
	private void Intimecha() {

		if (mode.equals("2")) {
			LogUtil.i("aaaaaa");

			sqlBean = VideoCacheDateService.getInstance(DetailActivity.this)
					.chaxun(product_id);

			String jindu = sqlBean.getJindu();

			if (!TextUtils.isEmpty(jindu)) {
				int jd = Integer.parseInt(jindu);
				LogUtil.i("实时的查出来的 进度是==" + jindu);
				if (jd == 0) {
					tv_cache.setText("未缓存");
				} else if (jd > 0 && jd < 1) {
					tv_cache.setText("下载中");
				} else if (1 <= jd && jd < 100) {
					tv_cache.setText(jd + "%");
				} else if (jd == 100) {
					tv_cache.setText("已缓存");

					if (idList.size() != 0) {
						for (int i = 0; i < idList.size(); i++) {
							if (idList.get(i).toString()
									.equals(product_id)) {

								idList.remove(i);
							}
						}

					}

				}
			} else {
				LogUtil.i("第一次这里？？");
				tv_cache.setText("未缓存");
			}

		}
	}

	private void updateCollect() {

		// The favourite tap sends delete for a favourited item and add otherwise.
		isclicked = false;
		if (IsCollectedList.size() != 0) {

			for (int i = 0; i < IsCollectedList.size(); i++) {

				LogUtil.i("收藏的id是==" + product_id);
				LogUtil.i("全部收藏id=" + IsCollectedList.get(i).getId());

				if (IsCollectedList.get(i).getId().equals(product_id)) {

					
					img_collect.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.collected));
					isclicked = true;

					break;
				}else{
					
					img_collect.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.collect));
				}
			}

		} else {

			img_collect.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.collect));
		}

	}

	// 获取用户收藏的列表
	private void getIsCollected() {
		// Asks for page "1" with size "1000", so that a single reply covers the favourites;
		// onFinish handles it under "getiscollected".
		request = HttpFactory.GetIsCollected(this, DetailActivity.this, "1",
				"1000", "getiscollected");
	}

	/**
	 * Copies the shown item into the title, description, counters and background image, and into
	 * the share fields that onClick reads. In video mode the tag gets the total time appended, so
	 * category "Travel" with time "03:20" gives "#Travel/03:20".
	 */
	private void updateDate() {

		tv_title.setText(list.get(xiabiao).getTitle());
		describe.setText(list.get(xiabiao).getDescription());
		tv_descption.setText(list.get(xiabiao).getTitle());
		title = list.get(xiabiao).getTitle();
		shardimgurl = list.get(xiabiao).getImage_thumb_url();
		shardcontent = list.get(xiabiao).getDescription();
		share_url = list.get(xiabiao).getShare_url();

		if (mode.equals("1")) {

			tv_tag.setText("#" + list.get(xiabiao).getCategory_name());
			rela_download.setVisibility(View.GONE);

		} else if (mode.equals("2")) {

			timestamp = list.get(xiabiao).getTotal_time();

			tv_tag.setText("#" + list.get(xiabiao).getCategory_name() + "/"
					+ timestamp);
			rela_download.setVisibility(View.VISIBLE);
		}

		// Counts are stored and shown as strings; onFinish parses the favourite count as an int
		// when it changes it.
		tv_collect.setText(list.get(xiabiao).getFavorite_count());
		tv_commen.setText(list.get(xiabiao).getComments_count());
		tv_share.setText(list.get(xiabiao).getShared_count());
		IApplication.getImageLoader().displayImage(
				list.get(xiabiao).getImage_thumb_url(), bottom_bg,
				IApplication.getOptionsBySquare());
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		describe = (TextView) findViewById(R.id.describe);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_commen = (TextView) findViewById(R.id.tv_commen);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		rela_collect = (RelativeLayout) findViewById(R.id.rela_collect);
		rela_share = (RelativeLayout) findViewById(R.id.rela_share);
		rela_comment = (RelativeLayout) findViewById(R.id.rela_comment);
		rela_download = (RelativeLayout) findViewById(R.id.rela_download);
		lin_share = (LinearLayout) findViewById(R.id.lin_share);
		rel_top2 = (RelativeLayout) findViewById(R.id.rel_top2);
		rela_cancle = (RelativeLayout) findViewById(R.id.rela_cancle);
		img_wechat = (ImageView) findViewById(R.id.img_wechat);
		img_img_wechatkong = (ImageView) findViewById(R.id.img_img_wechatkong);
		img_qq = (ImageView) findViewById(R.id.img_qq);
		img_qqkong = (ImageView) findViewById(R.id.img_qqkong);
		img_weibo = (ImageView) findViewById(R.id.img_weibo);
		img_collect = (ImageView) findViewById(R.id.img_collect);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		bottom_bg = (ImageView) findViewById(R.id.bottom_bg);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_descption = (TextView) findViewById(R.id.tv_descption);
		mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
		left_menu = (ImageView) findViewById(R.id.left_menu);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		rela_touming = (RelativeLayout) findViewById(R.id.rela_touming);
		rela_bottom = (RelativeLayout) findViewById(R.id.rela_bottom);
		// 设置背景透明度
		rela_bottom.getBackground().setAlpha(235);
		// 设置刷新
		mPullToRefreshViewPager.setOnRefreshListener(this);
		// 设置适配器
		ViewPager vp = mPullToRefreshViewPager.getRefreshableView();

		// The adapter starts from the same list object; onFinish later appends further pages into
		// the adapter's list.
		adapter = new DetailPagerAadpter(list, this, total);
		LogUtil.i("adapter中的total==" + total);
		vp.setAdapter(adapter);
		vp.setCurrentItem(xiabiao);

		rela_touming.getBackground().setAlpha(245);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// All per-item state is re-derived from the new position, mode included, so a list
				// that mixes image and video items switches the download UI while swiping.
				xiabiao = position;
				product_id = list.get(xiabiao).getId();
				LogUtil.i("滑动中的product_id==" + product_id);
				addurl=HttpType.ADDCOLLECT + product_id + "/";
				bean = list.get(xiabiao);
				mode = bean.getMode();
				
				updateDate();

				Intimecha();

				if (isLogin.equals("1")) {

					// Only the icon is refreshed here; the favourites list from the last
					// getiscollected reply is reused, not fetched again.
					updateCollect();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void setOnClickListener() {
		left_menu.setOnClickListener(this);
		rela_collect.setOnClickListener(this);
		rela_share.setOnClickListener(this);
		rela_comment.setOnClickListener(this);
		rela_download.setOnClickListener(this);

		rela_cancle.setOnClickListener(this);
		img_wechat.setOnClickListener(this);
		img_img_wechatkong.setOnClickListener(this);
		img_qq.setOnClickListener(this);
		img_qqkong.setOnClickListener(this);
		img_weibo.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		rel_top2.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// 准备图片
		UMImage image = new UMImage(DetailActivity.this, shardimgurl);
		// 准备地址
		String url = share_url;

		switch (v.getId()) {

		case R.id.img_back:
		case R.id.tv_back:

			// Coming from the home list opens ShowResourcesActivity without finishing this page;
			// any other origin finishes it.
			if (jin.equals("shouye")) {

				Intent intent2 = new Intent(this, ShowResourcesActivity.class);
				startActivity(intent2);

			} else {

				finishCurrent(this);
			}

			break;

		case R.id.left_menu:

			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);

			break;

		case R.id.rela_collect:

			if (isLogin.equals("1")) {

				// The flag follows the favourites list shown by updateCollect, and flips as soon
				// as a request is sent, not when it succeeds.
				if (!isclicked) {

					addMyCollect();

				} else {

					deleteCollect();
				}

				isclicked = !isclicked;

			} else {

				// 跳转到登录界面
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);

			}

			break;

		case R.id.rela_share:

			lin_share.setVisibility(View.VISIBLE);

			break;

		case R.id.rela_comment:

			pop = new CommentPop(this, product_id, isLogin, height);

			pop.show(v);

			break;

		case R.id.rela_download:

			// 下载
			downloadId = product_id;

			// For images, a stored completion value of "1" or "2" blocks a new download, and any
			// other or empty value allows it.
			if (mode.equals("1")) {// 图片

				sqlBean = PicCacheDateService.getInstance(DetailActivity.this)
						.chaxun(product_id);

				final String type = sqlBean.getWancheng();

				LogUtil.i("现在的任务情况是==" + type);

				if (!TextUtils.isEmpty(type)) {

					if (type.equals("1")) {

						nx = false;

					} else if (type.equals("2")) {

						nx = false;

					} else {

						nx = true;
					}

				} else {

					nx = true;
				}

			} else if (mode.equals("2")) {

				sqlBean = VideoCacheDateService.getInstance(
						DetailActivity.this).chaxun(product_id);

				// For videos with a non-empty queue, a download is allowed only when the product
				// is not already queued; the loop breaks on a match, so nx stays false.
				if (idList.size() != 0) {
					// 数组中有数据

					for (int i = 0; i < idList.size(); i++) {

						if (idList.get(i).equals(downloadId)) {

							nx = false;
							break;
						} else {

							nx = true;
						}
					}

				} else {

					// 数组中没有数据

					String jdString = sqlBean.getJindu();

					if (!TextUtils.isEmpty(jdString)) {

						// 解析查出来的进度
						int idint = Integer.parseInt(jdString);

						if (idint == 100) {

							nx = false;

						} else if (idint > 0 && idint < 100) {
							nx = true;

						} else if (idint == 0) {

							nx = true;

						}

					} else {

						nx = true;
					}

				}

			}

			LogUtil.i("nx===" + nx);

			if (nx) {
				// 判断是否有URL链接
				if (!TextUtils.isEmpty(bean.getProduct_url())) {

					// The cache row is inserted before the storage check, so it exists even when
					// the card is unavailable and no download starts.
					if (mode.equals("2")) {

						VideoCacheDateService.getInstance(
								DetailActivity.this).InsertMyVideoCache(
								bean);

						LogUtil.i("当前插入的是id==" + bean.getId());

					} else if (mode.equals("1")) {

						PicCacheDateService
								.getInstance(DetailActivity.this)
								.InsertMyVideoCache(bean);

						LogUtil.i("插入的是id==" + bean.getId());

					}

					// 获取下载地址
					String path = bean.getProduct_url();

					// 判断SD卡是否可以用
					String status = Environment.getExternalStorageState();

					if (status.equals(Environment.MEDIA_MOUNTED)) {
						// sdcard是可以用的
						File savDir = Environment.getExternalStorageDirectory();// 获取SD卡根目录

						if (mode.equals("2")) {

							// The file name is the product id plus ".mp4" or ".jpg", saved in the
							// cache row as a relative path under the external storage root.
							String urlpath = "/" + bean.getId() + ".mp4";

							bean.setMyurl(urlpath);

							VideoCacheDateService.getInstance(
									DetailActivity.this).savepath2(product_id,
									urlpath);

						} else if (mode.equals("1")) {

							String urlpath = "/" + bean.getId() + ".jpg";

							PicCacheDateService.getInstance(
									DetailActivity.this).savepath2(product_id,
									urlpath);

						}

						// 添加任务
						Constant.ids.add(downloadId);
						LogUtil.i("isdisdids===" + Constant.ids.toString());
						download(path, savDir, product_id);

					} else {
						Toast.makeText(DetailActivity.this,
								R.string.sdcarderror, Toast.LENGTH_LONG)
								.show();
					}

				} else {

					ToastUtil.makeText(DetailActivity.this, "下载地址不存在");
				}

			} else {

				ToastUtil.makeText(DetailActivity.this,
						"当前任务已完成或者正在下载");

			}

			break;

		case R.id.rel_top2:

			lin_share.setVisibility(View.GONE);

			break;

		case R.id.img_wechat:

			new ShareAction(DetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(umShareListener).withMedia(image)
					.withTitle(title).withText(shardcontent)
					.withTargetUrl(url).share();
			
			
			
			break;

		case R.id.img_img_wechatkong:

			new ShareAction(DetailActivity.this)
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(umShareListener).withMedia(image)
					.withTitle(title).withTargetUrl(url).share();

			break;

		case R.id.img_qq:

			new ShareAction(DetailActivity.this).setPlatform(SHARE_MEDIA.QQ)
					.setCallback(umShareListener).withTitle(title)
					.withText(shardcontent).withMedia(image)
					.withTargetUrl(url).share();
			break;

		case R.id.img_qqkong:

			new ShareAction(DetailActivity.this)
					.setPlatform(SHARE_MEDIA.QZONE)
					.setCallback(umShareListener).withText(shardcontent)
					.withTitle(title).withMedia(image).share();
			break;

		case R.id.img_weibo:

			new ShareAction(DetailActivity.this).setPlatform(SHARE_MEDIA.SINA)
					.setCallback(umShareListener)
					.withText(shardcontent + "http://dev.umeng.com")
					.withMedia(image).share();

			break;

		case R.id.rela_cancle:
			lin_share.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	// 下面是添加收藏的代码
	public void addMyCollect() {
		// Add and delete hit the same addurl and differ only in the HttpFactory call and in the
		// reply name that onFinish matches.
		request = HttpFactory.AddFav(addurl,this, DetailActivity.this,
				"addmycollect");
	}

	public void deleteCollect() {
		request = HttpFactory.deleteCollect(addurl,this, DetailActivity.this,
				"deletemycollect");
	}

	/**
	 * Called after a successful share; the reply is handled under "addshared".
	 */
	public void AddSharedCount() {
		request = HttpFactory.AddSharedCount(DetailActivity.this,
				DetailActivity.this, product_id, "addshared");
	}

	// 下拉刷新上拉加载的代码
	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		// Without a connection the pull indicator is closed at once, so it does not spin with no
		// request behind it.
		NetworkUtil networkUtil = NetworkUtil.getInstance(DetailActivity.this);
		if (!networkUtil.checkConnection()) {
			alertToast("网络出现异常");
			mPullToRefreshViewPager.onRefreshComplete();
		} else {
			LogUtil.i("开始cur_page=" + cur_page);
			LogUtil.i("请求cur_page=" + cur_page);
			// The page number is advanced before the request. For example cur_page 2 with
			// total_page 3 requests page 3, and the next pull then only closes the indicator.
			if (cur_page < total_page) {
				cur_page = cur_page + 1;

				if(jinru.equals("1")){
					getProducts();
				}else  if(jinru.equals("2")){
					getFindProducts();
				}

				LogUtil.i("现在cur_page=" + cur_page);
			} else {
				mPullToRefreshViewPager.onRefreshComplete();
			}
		}
	}

	public void getProducts() {
		// Thirty items per page; the reply name "videolist" is shared with getFindProducts, so
		// both paging paths go through the same parsing in onFinish.
		String num = "30";
		request = HttpFactory.getVideoListRequest(
				DetailActivity.this,
				DetailActivity.this,
				mode, "",
				cur_page + "", num,
				"videolist");
	}
	
	public void  getFindProducts(){
		
		findMoreUrl = getIntent().getStringExtra("url");
		
		request = HttpFactory.GetSpecialList(findMoreUrl, this,
				DetailActivity.this, cur_page + "", "30", "videolist");
		
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		// Any reply to a page request ends the pull, a failed, refused or malformed one too.
		if ("videolist".equals(threadName)) {
			mPullToRefreshViewPager.onRefreshComplete();
		}
		if (success) {

			if (threadName.equals("videolist")) {
				try {
					JSONObject jo = new JSONObject(respond);
					JSONArray ja = jo.optJSONArray("contents");// 获取json的数组
					String code = jo.getString("code");
					// A code of "100" is treated as success. Any other code leaves the list
					// untouched.
					boolean isOk = "100".equals(code);
					if (isOk) {
						// 读取数组下面内容
						JSONObject jo1 = jo.optJSONObject("page");
						// total_page is replaced with the server's value, and totalpage holds the
						// parsed "total" count, which the append check compares cur_page against.
						total_page = Integer
								.parseInt(jo1.getString("total_page"));
						totalStr = jo1.getString("total");
						int totalpage = Integer.parseInt(totalStr);

						// A total_page of 0 appends nothing and leaves the adapter unchanged.
						if (total_page != 0) {

							// 完成刷新
							mPullToRefreshViewPager.onRefreshComplete();

							if (cur_page < totalpage) {
								// list is pointed at the adapter's own list before appending, so
								// the activity and the adapter keep working on one list; for
								// example with cur_page 3 and a total of 90 the new contents are
								// appended.
								list = adapter
										.getAllShopList();

								List<CollectBean> favorListSecond = new JsonCommonParse()
										.parseJsonArray(ja, CollectBean.class);
								list.addAll(favorListSecond);
								adapter.setData(list);

							} else {
								
								mPullToRefreshViewPager.onRefreshComplete();
							}
							adapter.notifyDataSetChanged();
						}

					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the pull indicator was already closed
					// above.
					e.printStackTrace();
				}

			} else if ("addshared".equals(threadName)) {
				try {
					JSONObject jo = new JSONObject(respond);
					String code = jo.getString("code");
					boolean isOk = "100".equals(code);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("addmycollect".equals(threadName)) {

				try {
					JSONObject jo = new JSONObject(respond);
					String code = jo.getString("code");
					boolean isOk = "100".equals(code);

					if (isOk) {

						// Reloading the favourites list makes updateCollect set the icon and
						// isclicked again from the server's view.
						getIsCollected();

						LogUtil.i("收藏数是="
								+ list.get(xiabiao).getFavorite_count());

						// The count is stored as a string, so it is parsed, changed by one and
						// written back into the item and the label; for example "12" becomes "13".
						int CollectCount = Integer.parseInt(list.get(xiabiao)
								.getFavorite_count());
						++CollectCount;
						LogUtil.i("收藏数是222=" + CollectCount);
						list.get(xiabiao).setFavorite_count(CollectCount + "");
						tv_collect.setText(CollectCount + "");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("deletemycollect".equals(threadName)) {

				try {
					JSONObject jo = new JSONObject(respond);
					String code = jo.getString("code");
					boolean isOk = "100".equals(code);
					if (isOk) {

						getIsCollected();
						// 收藏数
						int CollectCount = Integer.parseInt(list.get(xiabiao)
								.getFavorite_count());
						// Same round trip as adding, one lower: "13" becomes "12".
						--CollectCount;
						list.get(xiabiao).setFavorite_count(CollectCount + "");
						tv_collect.setText(CollectCount + "");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("addshared".equals(threadName)) {
				try {
					JSONObject jo = new JSONObject(respond);
					String code = jo.getString("code");
					boolean isOk = "100".equals(code);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if ("getiscollected".equals(threadName)) {

				try {
					JSONObject jo = new JSONObject(respond);
					JSONArray ja = jo.optJSONArray("contents");// 获取json的数组
					String code = jo.getString("code");
					boolean isOk = "100".equals(code);
					if (isOk) {
						// 读取数组下面内容
						IsCollectedList = new JsonCommonParse().parseJsonArray(
								ja, CollectBean.class);

						updateCollect();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	// 代码执行到这里本页面相当于在界面的最前台
	protected void onResume() {
		// The analytics page start and session timing below pair with the calls in onPause.
		super.onResume();
		// The login flag is re-read on every resume, so coming back from LoginActivity lets the
		// collect action send requests. A login made meanwhile also fetches the favourites list
		// that updateCollect reads on every page.
		String wasLogin = isLogin;
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		if (isLogin.equals("1") && !isLogin.equals(wasLogin)) {
			getIsCollected();
		}
		
		MobclickAgent.onPageStart("详情页"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getFindProducts reads the list's address from the stored intent.
		setIntent(intent);
		
		// Runs the same setup as onCreate with the new extras: initView builds a new adapter and
		// re-registers the listeners. height is not measured again and keeps its earlier value.
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		
		list = (List<CollectBean>) intent.getSerializableExtra("list");
		total_page = Integer.parseInt(intent.getStringExtra("total_page"));
		
		jinru=intent.getStringExtra("jinru");

		jin = intent.getStringExtra("jin");
		total = intent.getStringExtra("total");
		LogUtil.i("之前的total==" + total);
		position2 = intent.getStringExtra("position");
		LogUtil.i("position2=" + position2);
		cur_page = Integer.parseInt(intent.getStringExtra("cur_page"));

		mode = intent.getStringExtra("mode");
		xiabiao = Integer.parseInt(position2);
		
		LogUtil.i("xiabiao=="+xiabiao);

		product_id = list.get(xiabiao).getId();

		LogUtil.i("ssssssssss=" + product_id);
		addurl=HttpType.ADDCOLLECT + product_id + "/";
		bean = list.get(xiabiao);

		initView();

		if (isLogin.equals("1")) {

			getIsCollected();
		}

		updateDate();
		Intimecha();
		setOnClickListener();
		
		
	}

	// 代码执行到这里本页面相当于在界面的最后台
	protected void onPause() {
		// The comment popup is dismissed only when the activity is finishing, so a pause that is
		// not leaving the page keeps it on screen.
		super.onPause();

		// 离开本页时关掉正在显示的评论弹窗
		if (pop != null && isFinishing())
			pop.dismiss();
		MobclickAgent.onPageEnd("详情页");
		MobclickAgent.onPause(this);
	}

	// 退出下载任务
	private void exit() {
		// Stops only the task held in the task field, the one started last.
		if (task != null)
			task.exit();
	}

	// 创建下载任务并交给线程池执行
	private void download(String path, File savDir, String product_id) {
		// Each download replaces the task field, and the executor runs the task off the main
		// thread.
		task = new DownloadTask(path, savDir, product_id);
		DownLoadExecutor.execute(task);
	}

	/*
	 * 下载任务类
	 */
	private final class DownloadTask implements Runnable {
		private FileDownloader loader;
		private String path;
		private File saveDir;
		private String product_id;
		// The mode of the page the download started from, so progress goes to its own table.
		private final String mode = DetailActivity.this.mode;

		public DownloadTask(String path, File saveDir, String product_id) {
			this.path = path;
			this.saveDir = saveDir;
			this.product_id = product_id;
		}

		public void exit() {
			if (loader != null)
				loader.exit();
		}

		/**
		 * This listener is called from the download worker, so it passes the size through the
		 * handler instead of touching views. The byte count travels in the bundle under "size",
		 * the task's product id under "id".
		 */
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				msg.getData().putString("id", product_id);
				msg.getData().putString("mode", mode);
				handler.sendMessage(msg);
			}
		};

		/**
		 * The file size becomes the bar's maximum, so the byte counts reported by the listener map
		 * straight onto the bar. Any exception while creating or running the loader is turned into
		 * a FAILURE message.
		 */
		public void run() {
			try {
				loader = new FileDownloader(DetailActivity.this, path, saveDir,
						product_id, 1);
				progressBar.setMax(loader.getFileSize());// 设置进度条的最大刻度为文件的长度
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				// The failure message carries the task's product id, which then leaves the queue.
				handler.sendMessage(handler.obtainMessage(FAILURE, product_id));
			}
		}
	}

	/*
	 * 
	 * 创建Handler对象
	 */
	public Handler handler = new UIHandler();

	final class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROCESSING: // 更新进度
				LogUtil.i("---------");
				progressBar.setProgress(msg.getData().getInt("size"));

				// The percentage is progress over maximum; for example 512000 of 2048000 bytes
				// gives 0.25, stored in result as 25.
				float num = (float) progressBar.getProgress()
						/ progressBar.getMax();

				result = (int) (num * 100);
				String id = msg.getData().getString("id");

				if (idList.size() != 0) {

					// Progress is written to the video cache table for the reporting task when it
					// is at the head of the shared queue, so a product still waiting behind
					// another keeps its stored progress.
					if (idList.get(0).toString().equals(id)) {

						if ("2".equals(msg.getData().getString("mode"))) {

							LogUtil.i("插了么==" + result);
							LogUtil.i("id是多少==" + product_id);

							VideoCacheDateService.getInstance(
									DetailActivity.this).updateJindu2(
									id, result + "");

							LogUtil.i("这这这这这这这这这这这这这这这这这这这这这这=="
									+ product_id);
						}

					}

				}

				LogUtil.i("result==" + result);
				LogUtil.i("idList==" + idList.toString());

				// This loop compares the queue with the product on screen, not with the reporting
				// task: a shown product at the head refreshes its label, one further back shows
				// the waiting text.
				if (idList.size() != 0) {

					for (int i = 0; i < idList.size(); i++) {

						if (idList.get(i).toString().equals(product_id)) {

							if (idList.get(0).toString().equals(product_id)) {
								Intimecha();// 刷新缓存状态

								if (result == 0) {

									tv_cache.setText("缓存中");
								}
							} else {

								tv_cache.setText("等待中...0%");
							}

						}

					}
				}

				else {

					Intimecha();// 刷新缓存状态
				}

				// The success toast fires whenever a progress message leaves the bar at its
				// maximum, and the finished task leaves the queue.
				if (progressBar.getProgress() == progressBar.getMax()) {
					idList.remove(id);
					Toast.makeText(DetailActivity.this, R.string.success,
							Toast.LENGTH_LONG).show();
				}
				break;

			case FAILURE: // 下载失败
				// msg.obj holds the product id, so remove(Object) drops that id and not an index.
				idList.remove(msg.obj);
				Toast.makeText(DetailActivity.this, R.string.error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Filled by updateDate for the shown item and read by onClick and the share actions.
	 */
	String shardimgurl;
	String title;
	String shardcontent;
	String timestamp;
	String share_url;

	/**
	 * Share results come back here. A WEIXIN_FAVORITE result only shows the favourite toast, while
	 * any other successful platform also reports the share to the server through AddSharedCount.
	 */
	public UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			LogUtil.i("platform=" + platform);

			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(DetailActivity.this, platform + " 收藏成功啦",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DetailActivity.this, platform + " 分享成功啦",
						Toast.LENGTH_SHORT).show();
				AddSharedCount();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(DetailActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(DetailActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to UMShareAPI so that the share library can finish flows that
		// return to this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		super.onDestroy();

		// Keeps the last download percentage, which onCreate reads back into xiasize.
		IApplication.getInstance().saveValue("xiasize",
				result + "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not repeats from holding the key. The event still
		// goes on to super, so the default back handling runs too.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if (jin.equals("shouye")) {

				Intent intent2 = new Intent(this, ShowResourcesActivity.class);
				startActivity(intent2);

			} else {

				finishCurrent(this);
			}

		}

		return super.onKeyDown(keyCode, event);
	}
}
