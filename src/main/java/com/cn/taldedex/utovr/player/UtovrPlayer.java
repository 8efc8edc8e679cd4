/*
 * Plays one video through UVMediaPlayer, with the path, type and title taken from the launching
 * intent. onCreate builds the player inside the play layout. When the player reports its surface
 * through createEnv, initialisation and setSource are posted to the main-thread handler. Player
 * state and load callbacks drive the duration text, buffering icon and seek bar, while
 * updateProgress forwards positions through handleProgress. onResume and onPause pair the wake
 * lock with the player's own resume and pause, and onDestroy releases the player.
 */
package com.cn.taldedex.utovr.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cn.taldedex.R;
import com.cn.taldedex.utils.LogUtil;
import com.utovr.player.UVEventListener;
import com.utovr.player.UVInfoListener;
import com.utovr.player.UVMediaPlayer;
import com.utovr.player.UVMediaType;
import com.utovr.player.UVPlayerCallBack;

import java.io.File;

public class UtovrPlayer extends Activity implements UVPlayerCallBack,View.OnClickListener {
	public static final String SEND_PLAY_VIDEO_NOTICE = "send_play_video_notice";
	private UVMediaPlayer mMediaplayer = null;
	/**
	 * Created in onCreate on the main thread; createEnv and toast post work to it, so player setup
	 * and toasts run there.
	 */
	private Handler handler = null;

	// 指示播放时间信息
	protected TextView time_TextView;
	/**
	 * Stays null until setInfo learns the duration; handleProgress skips updates while it is null,
	 * so no position text appears before the total.
	 */
	private String videoTimeString = null;
	private PowerManager.WakeLock mWakeLock = null;
	// 指示缓冲图标
	private ImageView imgBuffer;
	// 显示播放时间的seekbar
	protected SeekBar time_Seekbar;

	// Toolbar中的按钮
	protected ToggleButton gyroBtn, screenBtn;
	private ToggleButton playpauseBtn;
	private ImageView img_back;
	private TextView tv_back;
	private TextView tv_title;
	private String titleName;
	private String Path;
	String type;

	// 缓冲完成后是否需要回复显示
	private boolean bufferResume = true;
	private boolean needBufferAnim = false; // 播放播放时，设置loading状态
	private boolean isOnClick = false;

	RelativeLayout rlPlayView;
	private RelativeLayout video_rlParent;

	private UVEventListener mListener = new UVEventListener() {
		@Override
		public void onStateChanged(int playbackState) {
			Log.i("utovr", "+++++++ playbackState:" + playbackState);
			switch (playbackState) {
			case UVMediaPlayer.STATE_ENDED: // 播放结束
				mMediaplayer.seekTo(0);
				break;
			case UVMediaPlayer.STATE_READY: // 准备就绪
				setInfo();
				// bufferResume starts true, so the first ready state also clears any icon; the
				// buffering branch sets it back to true whenever it shows the icon.
				if (bufferResume) {
					bufferResume = false;
					setBufferVisibility(false);
				}
				break;
			case UVMediaPlayer.STATE_BUFFERING: // 缓冲中
				// 缓冲视频转圈动画是等待读取的状态回复以后
				if (needBufferAnim && mMediaplayer != null
						&& mMediaplayer.isPlaying()) {
					// Marks the icon as shown, so the next ready state or load completion hides it
					// again.
					bufferResume = true;
					setBufferVisibility(true);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onVideoSizeChanged(int textureBufferWidth,
				int textureBufferHeight) {
		}

		@Override
		public void onError(Exception e, int errorCode) {

			// Each listed error code maps to its own toast text, and any other code gets a generic
			// one; toast posts to the handler, so the Toast is built on the handler's thread
			// whatever thread calls this.
			switch (errorCode) {
			case 1:
				toast("网络超时");
				break;
			case 2:
			case 3:
			case 4:
				toast("检查代码setSource参数UVMediaType是否正确或不支持该视频格式");
				break;
			case 6:
				toast("获得数据失败");
				break;
			case 5:
				toast("WriteError");
				break;
			default:
				toast("onError");
				break;
			}
		}
	};

	private UVInfoListener mInfoListener = new UVInfoListener() {
		@Override
		public void onLoadStarted() {
			LogUtil.i("2222");
		}

		@Override
		public void onLoadCompleted() {
			LogUtil.i("3333");
			// Uses the same bufferResume check as the ready state, so whichever of the two arrives
			// first hides the icon.
			if (bufferResume) {
				bufferResume = false;
				setBufferVisibility(false);
			}

			// Secondary progress shows how far data is buffered, in the same units as the duration
			// that setInfo set as the bar's maximum.
			time_Seekbar.setSecondaryProgress((int) mMediaplayer.getBufferedPosition());

		}

		@Override
		public void onBandwidthSample(int elapsedMs, long bytes,
				long bitrateEstimate) {
			LogUtil.i("1111");
		}
	};
	
	/**
	 * Receives positions from updateProgress in arg1; negative values, and any that arrive before
	 * the duration is known, are dropped.
	 */
	public Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			int CurPostion = msg.arg1;
			if (CurPostion >= 0) {
				if (videoTimeString != null) { 
					time_Seekbar.setProgress(CurPostion);
					String cur = Utils.getShowTime(CurPostion);
					time_TextView.setText(cur + "/"+ videoTimeString);
				}
			}
		}
	}; 
	

	/**
	 * The intent extras are read here because createEnv's posted task later reads type and Path.
	 * initView runs before the player exists, because the callbacks touch the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		type = getIntent().getStringExtra("type");
		Path = getIntent().getStringExtra("path");
		titleName = getIntent().getStringExtra("titleName");
		LogUtil.i("aaaaaaa="+Path);
		handler = new Handler();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
		// The full wake lock keeps the screen on while the player is in front. It has no timeout,
		// so each acquire in onResume stays paired with the release in onPause.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mytag");  
		
		//初始化播放器元件
		initView();
		
		// rlPlayView is looked up before the player is built, because UVMediaPlayer is given it as
		// its play view.
		rlPlayView = (RelativeLayout) findViewById(R.id.video_rlPlayView);
		video_rlParent = (RelativeLayout) findViewById(R.id.video_rlParent);
		img_back=(ImageView)findViewById(R.id.img_back);
		tv_back=(TextView)findViewById(R.id.tv_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		
		img_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
		//初始化UtovrPlayer
		mMediaplayer = new UVMediaPlayer(this, rlPlayView);
		RelativeLayout rlToolbar = (RelativeLayout) findViewById(R.id.video_rlToolbar);
		RelativeLayout rlToolbar2 = (RelativeLayout) findViewById(R.id.rlToolbar2);
		mMediaplayer.setToolbarShow(true);
		
		mMediaplayer.setToolbar(rlToolbar2, rlToolbar, null);
		tv_title.setText(titleName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire(); 
		if (mMediaplayer != null) {
			mMediaplayer.onResume();
		}
	}

	@Override
	protected void onPause() {
		LogUtil.i("f");
		super.onPause();
		mWakeLock.release();
		if (mMediaplayer != null) {
			mMediaplayer.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i("D");
		super.onDestroy();
		//释放UtovrPlayer
		if (mMediaplayer != null) {
			LogUtil.i("c");
			mMediaplayer.setDualScreenEnabled(false);
			mMediaplayer.release();
		}
	}


	 /** 
     * 视频画面显示处
     * 线程初始化UtovrPlayer，并放到主线程中
     * */
	@Override
	public void createEnv(final Surface surface) {
		// If the player is already initialised, a recreated surface is only attached; playback
		// goes on as it was.
		if (mMediaplayer != null && mMediaplayer.isInited()) {
			mMediaplayer.setSurface(surface);
			return;
		}

		// Once the first surface arrives, the setup is posted: initPlayer comes before the
		// listeners, surface and source, and later surfaces take the early return above once
		// isInited is true.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mMediaplayer.initPlayer();
					mMediaplayer.setListener(mListener);
					mMediaplayer.setSurface(surface);
					mMediaplayer.setInfoListener(mInfoListener);
					//视频播放源
					try {
						// When type parses to 100, Path is checked with File.exists and
						// needBufferAnim stays false, so buffering never shows the icon; any other
						// or missing type sets the source unchecked and enables the icon. A
						// non-numeric type reaches only the outer catch, and no source is set.
						if(!TextUtils.isEmpty(type)){
							if(Integer.parseInt(type)==100){
								File file=new File(Path);
								if(file.exists()){
									mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, Path);
								}else{
									UtovrPlayer.this.toast("文件不存在");
								}
							}else{
								mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, Path);
								needBufferAnim = true;
							}
						}else{
							mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, Path);
							needBufferAnim = true;
						}
					} catch (IllegalStateException t) {
						Log.e("utovr", "media setSource failed");
						t.printStackTrace();
					}
				} catch (Exception e) {
					Log.e("utovr", e.getMessage(), e);
				}
			}
		});
	}
	 /** 
     * 更新视频播放进度   handleProgress通知更新
     * @Param CurPostion 当前进度
     * */
	@Override
	public void updateProgress(long  CurPostion) {
		// The position is cast to int and passed as arg1, so handleProgress updates the views on
		// its own thread.
		Message msg = handleProgress.obtainMessage(0, (int)CurPostion, 0);
		handleProgress.sendMessage(msg);
	}

	private void initView() {
		gyroBtn = (ToggleButton) findViewById(R.id.video_toolbar_btn_gyro);
		screenBtn = (ToggleButton) findViewById(R.id.video_toolbar_btn_screen);
		playpauseBtn = (ToggleButton) findViewById(R.id.video_toolbar_btn_playpause);
		time_Seekbar = (SeekBar) findViewById(R.id.video_toolbar_time_seekbar);

		gyroBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaplayer != null) {
					mMediaplayer.setGyroEnabled(!mMediaplayer.isGyroEnabled());
					gyroBtn.setChecked(mMediaplayer.isGyroEnabled());
				}
			}
		});

		screenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaplayer != null) {
					boolean isScreen = !mMediaplayer.isDualScreenEnabled();
					LogUtil.i("isScreen="+isScreen);
					mMediaplayer.setDualScreenEnabled(isScreen);

					// Dual screen forces the gyro on and locks its button; leaving dual screen
					// turns the gyro off and unlocks the button.
					if (isScreen) {
						LogUtil.i("a");
						mMediaplayer.setGyroEnabled(true);
						gyroBtn.setChecked(true);
						gyroBtn.setEnabled(false);
					} else {
						LogUtil.i("b");
						mMediaplayer.setGyroEnabled(false);
						gyroBtn.setChecked(false);
						gyroBtn.setEnabled(true);
					}
				}
			}
		});

		playpauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton btnPlaypause = (ToggleButton) v;
				// The toggle flips before onClick runs, so checked means pause and unchecked means
				// play; neither acts before the player is initialised.
				if (btnPlaypause.isChecked()) {
					if (mMediaplayer != null && mMediaplayer.isInited()) {
						mMediaplayer.pause();
					}
				} else {
					if (mMediaplayer != null && mMediaplayer.isInited()) {
						mMediaplayer.play();
					}
				}
			}
		});

		time_Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the drag ends, so moving the thumb issues one seek instead of
				// one per progress step.
				if (mMediaplayer != null && mMediaplayer.isInited()) {
					mMediaplayer.seekTo(seekBar.getProgress());
				}
			}
		});
		imgBuffer = (ImageView) findViewById(R.id.video_imgBuffer);
		time_TextView = (TextView) findViewById(R.id.video_toolbar_time_tv);
	}

	public void setInfo() {
		int max = 0;
		if (mMediaplayer != null)
			max = (int) mMediaplayer.getDuration();

		// Only a changed duration resets the bar: a second ready state with the same duration
		// keeps the current progress. The bar starts at SeekBar's default maximum of 100, so even
		// a first duration of 0 differs and sets the time text.
		if (max != time_Seekbar.getMax()) {
			// 重置Seekbar位置
			time_Seekbar.setProgress(0);
			time_Seekbar.setMax(max);
			videoTimeString = Utils.getShowTime(max);
			time_TextView.setText("00:00:00/" + videoTimeString);
		}
	}

	private void toast(final String msg) {
		// Posting lets listener callbacks call this from any thread, while the Toast itself is
		// built on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UtovrPlayer.this, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/** 缓冲动画 */
	private void setBufferVisibility(boolean Visible) {
		if (Visible) {
			imgBuffer.setVisibility(View.VISIBLE);
			Utils.startImageAnim(imgBuffer, R.anim.play_buffer_anim);
		} else {
			Utils.stopImageAnim(imgBuffer);
			imgBuffer.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
