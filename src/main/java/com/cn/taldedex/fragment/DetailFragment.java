/*
 * Shows one item's detail page from a serialized CollectBean passed in the arguments, and lets the
 * user favorite it, share it through the Umeng social library, or download its file. Favoriting
 * goes to the server through HttpFactory when the stored login flag is "1", and the reply is
 * applied in onFinish. Otherwise it goes straight to the local NativeDateService table. Downloads
 * run a FileDownloader on a worker thread whose size callbacks are posted to a Handler, which
 * updates the progress bar and percentage text and marks the cache record finished. Successful
 * shares send a share-count request, and onActivityResult forwards results to the share SDK.
 */
package com.cn.taldedex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseFragment;
import com.cn.taldedex.db.NativeDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.download.DownloadProgressListener;
import com.cn.taldedex.download.FileDownloader;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.network.HttpCallback;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.HttpType;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.ToastUtil;
import com.cn.taldedex.view.CommentPop;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HttpCallback: each request passes this plus a tag string, and onFinish routes
 * the reply by that tag.
 */
public class DetailFragment extends BaseFragment implements HttpCallback {
	// 产品描述
	private TextView describe;
	private TextView tv_title, tv_tag, tv_count;
	private ImageView vr_imge, bottom_bg, img_collect, img_wechat,
			img_img_wechatkong, img_qq, img_qqkong, img_weibo;
	private RelativeLayout rela_collect, rela_share, rela_comment,
			rela_download, rela_touming;
	private TextView tv_download, tv_collect, tv_commen,tv_share;
	// traget position/total
	private String position, total, addurl;
	// if login
	String isLogin;
	// true: next click adds to favorites, false: next click removes
	private boolean isclicked = true;
	private RelativeLayout canncle;
	// bean
	CollectBean bean;
	// product_id
	private String product_id;
	// fenxiang interaction
	private LinearLayout lin_share;
	// shard content
	String shardimgurl, shardcontent,title;

	CommentPop pop;
	private static final int PROCESSING = 1; // 下载中
	private static final int FAILURE = -1; // 下载失败
	/**
	 * Holds the most recently started download so exit() can stop it; each call to download()
	 * replaces it.
	 */
	private DownloadTask task;
	Bitmap bitmap;

	private ProgressBar progressBar;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewpager_items, container, false);
	}

	@Override
	public void initData() {
		// initView reads bean, position and total, so these arguments must be present before the
		// view is built; a "bean" argument is required, since getId is called on it at once.
		bean = (CollectBean) getArguments().getSerializable("bean");
		total = getArguments().getString("total");
		position = getArguments().getString("position");
		product_id = bean.getId();
		
		LogUtil.i("ssssssssss="+product_id);
		// One URL serves both adding and removing the favorite; addMyCollect and deleteCollect
		// differ only in the HttpFactory method. For example, id 42 gives ADDCOLLECT + "42/".
		addurl = HttpType.ADDCOLLECT + product_id + "/";
		// Read only here, so logging in while this fragment lives does not switch the favorite
		// path.
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		title=bean.getTitle();
		shardimgurl = bean.getImage_thumb_url();
		shardcontent = bean.getDescription();

	}

	@Override
	public void initView() {
		vr_imge = (ImageView) view.findViewById(R.id.vr_imge);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		describe = (TextView) view.findViewById(R.id.describe);
		tv_tag = (TextView) view.findViewById(R.id.tv_tag);

		rela_collect = (RelativeLayout) view.findViewById(R.id.rela_collect);
		tv_collect = (TextView) view.findViewById(R.id.tv_collect);

		rela_share = (RelativeLayout) view.findViewById(R.id.rela_share);
		tv_share = (TextView) view.findViewById(R.id.tv_share);

		rela_comment = (RelativeLayout) view.findViewById(R.id.rela_comment);
		tv_commen = (TextView) view.findViewById(R.id.tv_commen);

		rela_download = (RelativeLayout) view.findViewById(R.id.rela_download);
		tv_download = (TextView) view.findViewById(R.id.tv_download);

		bottom_bg = (ImageView) view.findViewById(R.id.bottom_bg);
		img_collect = (ImageView) view.findViewById(R.id.img_collect);

		// 下载进度
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// 分享
		img_wechat = (ImageView) view.findViewById(R.id.img_wechat);
		img_img_wechatkong = (ImageView) view
				.findViewById(R.id.img_img_wechatkong);
		img_qq = (ImageView) view.findViewById(R.id.img_qq);
		img_qqkong = (ImageView) view.findViewById(R.id.img_qqkong);
		img_weibo = (ImageView) view.findViewById(R.id.img_weibo);
		canncle = (RelativeLayout) view.findViewById(R.id.canncle);
		lin_share = (LinearLayout) view.findViewById(R.id.lin_share);
		rela_touming = (RelativeLayout) view.findViewById(R.id.rela_touming);
		// Drawable alpha runs from 0 to 255, so 230 leaves the overlay about 90% opaque.
		rela_touming.getBackground().setAlpha(230);

		// Shows the two argument strings as passed, e.g. "3/10", with no parsing.
		tv_count.setText(position + "/" + total);
		tv_title.setText(bean.getTitle());
		describe.setText(bean.getDescription());
		tv_tag.setText(bean.getCategory_name() + "/ 05'58''");

		// The same thumbnail URL feeds both the main image and the bottom background.
		IApplication.getImageLoader().displayImage(bean.getImage_thumb_url(),
				vr_imge, IApplication.getOptionsBySquare());
		IApplication.getImageLoader().displayImage(bean.getImage_thumb_url(),
				bottom_bg, IApplication.getOptionsBySquare());
		
		//分享
		mShareAPI = UMShareAPI.get(getActivity());

	}

	@Override
	public void setListener() {
		// Every registered click lands in onClick, which branches on the view id.
		rela_collect.setOnClickListener(this);
		rela_share.setOnClickListener(this);
		rela_comment.setOnClickListener(this);
		rela_download.setOnClickListener(this);
		img_wechat.setOnClickListener(this);
		img_img_wechatkong.setOnClickListener(this);
		img_qq.setOnClickListener(this);
		img_qqkong.setOnClickListener(this);
		img_weibo.setOnClickListener(this);
		canncle.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Built before the switch, so it is created on every click, including clicks that do not
		// share.
		UMImage image = new UMImage(getActivity(),
				shardimgurl);
		String url = "http://www.umeng.com";
		UMusic music = new UMusic(
				"http://y.qq.com/#type=song&mid=002I7CmS01UAIH&tpl=yqq_song_detail");
		music.setTitle("This is music title");
		music.setThumb("http://www.umeng.com/images/pic/social/chart_1.png");
		music.setDescription("my description");
		switch (v.getId()) {
		case R.id.rela_collect:
			// With the flag "1" the icon changes only when onFinish sees code "100"; without it,
			// the local table is written and the icon changes at once. In both paths isclicked
			// flips as soon as the call is made, not when a reply arrives.
			if (isLogin.equals("1")) {
				if (isclicked) {
					addMyCollect();
				} else {
					deleteCollect();
				}

				isclicked = !isclicked;
			} else {
				if (isclicked) {
					noLoginAddMyCollect();
				} else {
					noLogindeleteMyCollect();
				}

				isclicked = !isclicked;
			}

			break;
		case R.id.rela_share:
			// 分享
			lin_share.setVisibility(View.VISIBLE);

			break;
		case R.id.rela_download:
			// Any non-empty product URL enters this branch, and the button is disabled at its end
			// whether or not storage was mounted, so the page allows one attempt.
			if (!TextUtils.isEmpty(bean.getProduct_url())) {
				VideoCacheDateService db = VideoCacheDateService
						.getInstance(getActivity());
				// The bean is inserted before the storage check and inserted again with myurl set
				// once storage is found mounted.
				db.InsertMyVideoCache(bean);

				// 获得视频文件的下载地址
				String path = bean.getProduct_url();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File savDir = Environment.getExternalStorageDirectory();
					LogUtil.i("savDir==" + savDir);
					// myurl records the storage root, the same directory handed to the downloader.
					bean.setMyurl(savDir.getPath());
					VideoCacheDateService db1 = VideoCacheDateService
							.getInstance(getActivity());
					db1.InsertMyVideoCache(bean);
					download(path, savDir);
				} else {
					Toast.makeText(getActivity(), R.string.sdcarderror,
							Toast.LENGTH_LONG).show();
				}

				rela_download.setEnabled(false);
			} else {
				ToastUtil.makeText(getActivity(), "下载地址不存在");
			}

			break;
		case R.id.img_wechat:

			// Each share case sets umShareListener, so the outcome comes back through onResult,
			// onError or onCancel.
			new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(image).withText("1").withTargetUrl(url).share();
			break;
		case R.id.img_img_wechatkong:

			new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(image).withText(shardcontent).withTargetUrl(url).share();

			break;
		case R.id.img_qq:
			new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withTitle(title).withText(shardcontent).withMedia(image).withTargetUrl(url).share();
			break;
		case R.id.img_qqkong:
			// The QZONE and SINA cases set no target URL; the SINA case appends a fixed link to
			// the text instead.
			new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
					.withText(shardcontent).withTitle(title).withMedia(image).share();

			break;
		case R.id.img_weibo:

			new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withText(shardcontent+"http://dev.umeng.com").withMedia(image).share();

			break;
		case R.id.canncle:
			lin_share.setVisibility(View.GONE);

			break;

		default:
			break;
		}

	}
/**
 * Handler() binds to the looper of the thread that constructs the fragment, and handleMessage runs
 * there; DownloadTask posts to it from its worker thread.
 */
private Handler handler = new UIHandler();
	
	final class UIHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROCESSING: //更新进度
				LogUtil.i("---------");
				// The reported size is compared against the maximum that run() set from
				// getFileSize.
				progressBar.setProgress(msg.getData().getInt("size"));		
				// Percent is progress over max: 512 of 2048 gives 0.25, shown as "25%". The int
				// cast truncates, so 2047 of 2048 shows "99%".
				float num = (float)progressBar.getProgress()/(float)progressBar.getMax();
				int result = (int)(num*100);
				LogUtil.i("result="+result);
				tv_download.setText(result + "%");         
                // Only an exact match with max counts as finished; the bean is then saved again
                // with Wancheng set to "1".
                if(progressBar.getProgress()==progressBar.getMax()){
                	 Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_LONG).show();
                	 bean.setWancheng("1");
                	 VideoCacheDateService db1 = VideoCacheDateService.getInstance(getActivity()); 
                	 db1.InsertMyVideoCache(bean);                	 
                }
				break;
			case FAILURE:   //下载失败
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
				break;
			// Shows a Drawable carried in msg.obj on the bottom background; this case is keyed by
			// the literal 5, not by a named constant.
			case 5:
	            //获取Message携带的对象
				Drawable dra = (Drawable) msg.obj;
				bottom_bg.setImageDrawable(dra);
				break;

			}
		}
	}
/**
 * Runnable started on a new thread by download(); it creates and owns its FileDownloader.
 */
private final class DownloadTask implements Runnable {
	private String path;
	private File saveDir;
	private FileDownloader loader;
	
	public DownloadTask(String path, File saveDir) {
		this.path = path;
		this.saveDir = saveDir;
	}
	
	/**
	 * 退出下载
	 */
	public void exit() {
		// loader is set only once run() begins, so calling exit before then does nothing.
		if(loader!=null) loader.exit();
	}
	
	DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

		@Override
		public void onDownloadSize(int size) {
			LogUtil.i("size==="+size);
			// Each callback posts a new message with the size in its data bundle, so the progress
			// text is updated in handleMessage.
			Message msg = new Message();
			msg.what = PROCESSING;
			msg.getData().putInt("size", size);
			handler.sendMessage(msg);
				
		}
	
	};
	
	@Override
	public void run() {
		try {			
				// The file size is read before download starts, so the bar's maximum is set before
				// the first size message is posted.
				loader = new FileDownloader(getActivity(), path, saveDir, product_id, 1);
				progressBar.setMax(loader.getFileSize());//设置进度条的最大刻度为文件的长度
			
			loader.download(downloadProgressListener);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from construction or download ends the task with a FAILURE message,
			// which only shows a toast; the download button stays disabled.
			handler.sendMessage(handler.obtainMessage(FAILURE));//发送一条空消息对象
		}
	}
	
}

	/**
	 * The reply arrives in onFinish under the tag "addmycollect".
	 */
	public void addMyCollect() {
		request = HttpFactory.AddFav(addurl, getActivity(), this,
				"addmycollect");

	}

	/**
	 * The reply arrives in onFinish under the tag "deletemycollect".
	 */
	public void deleteCollect() {
		request = HttpFactory.deleteCollect(addurl, getActivity(), this,
				"deletemycollect");
	}

	/**
	 * Local path for users without the login flag: stores the bean, then shows the collected icon
	 * and a count of "1" at once.
	 */
	public void noLoginAddMyCollect() {
		NativeDateService db = NativeDateService.getInstance(getActivity());
		db.InsertMyCollect(bean);
		img_collect.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.collected));
		tv_collect.setText("1");

	}

	public void noLogindeleteMyCollect() {
		NativeDateService db = NativeDateService.getInstance(getActivity());
		// The local row is removed by product_id, not by the bean.
		db.deleteMyCollect(product_id);
		img_collect.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.collect));
		tv_collect.setText("0");

	}

	@Override
	public void processLogic() {

	}

	/**
	 * Replies are routed by the tag each request passed. A failed request changes nothing, and a
	 * body without "code" only logs its JSONException.
	 */
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		if (success) {
			if ("addmycollect".equals(threadName)) {
				JSONObject json;
				try {
					json = new JSONObject(respond);
					String code = json.getString("code");
					// Only code "100" updates the icon and the count.
					if ("100".equals(code)) {
						img_collect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.collected));
						tv_collect.setText("1");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if ("deletemycollect".equals(threadName)) {

				JSONObject json;
				try {
					json = new JSONObject(respond);
					String code = json.getString("code");
					if ("100".equals(code)) {
						img_collect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.collect));
						tv_collect.setText("0");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if ("addshared".equals(threadName)) {
				
				JSONObject json;
				try {
					json = new JSONObject(respond);
					// addshared replies are parsed, but the "100" branch is empty, so the
					// share-count reply has no visible effect.
					String code = json.getString("code");
					if ("100".equals(code)) {
					

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	public void onDestroy() {
		// Leaving the page stops its download, so no later message reaches a detached fragment.
		exit();
		super.onDestroy();
	}

	/**
	 * 退出下载
	 */
	private void exit() {
		// Does nothing if no download was started on this page.
		if(task!=null) task.exit();
	}
	//分享
	private UMShareAPI mShareAPI = null;

	public UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			LogUtil.i("platform="+platform);
			// Compares the enum constant's name: a WEIXIN_FAVORITE result only shows a toast,
			// while every other successful platform also sends the share-count request.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(getActivity(), platform + " 收藏成功啦",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), platform + " 分享成功啦",
						Toast.LENGTH_SHORT).show();
				AddSharedCount();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(getActivity(), platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(getActivity(), platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};


	/**
	 * 下载
	 */
	private void download(String path, File savDir) {
		// Each call replaces task, so exit() reaches only the latest download; onClick disables
		// the button after the first attempt.
		task = new DownloadTask(path, savDir);
		new Thread(task).start();
	}

	
	public void AddSharedCount() {
		// Sends product_id with the tag "addshared"; onFinish receives the reply.
		request = HttpFactory.AddSharedCount(getActivity(), this, product_id,
				"addshared");

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on lets the share SDK finish platform callbacks that return through
		// an activity result.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode,
				data);
		LogUtil.i("resultCode="+resultCode);
		LogUtil.i("data="+data);
		com.umeng.socialize.utils.Log.d("result", "onActivityResult");
	}

}
