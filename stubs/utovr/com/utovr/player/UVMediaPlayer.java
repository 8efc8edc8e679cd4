// Stand-in for the VR video renderer: it decodes and draws nothing. After construction it posts the
// activity's createEnv(surface) (the activity must implement UVPlayerCallBack). setSource (after
// initPlayer) posts state 3 (buffering) with onLoadStarted, then state 4 (ready) with
// onLoadCompleted, and starts playing. While playing, the position advances with the clock and is
// reported through updateProgress every half second; at the end state 5 is reported. seekTo posts
// states 3 and 4 and the new position. Play/pause, gyro, dual-screen and toolbar state are kept and
// returned by the getters. All callbacks run on the main looper.
package com.utovr.player;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

public class UVMediaPlayer {
	public static final int STATE_BUFFERING = 3;
	public static final int STATE_READY = 4;
	public static final int STATE_ENDED = 5;
	/**
	 * Nothing decodes the video and no caller gives its length, so every source gets this nominal
	 * duration (5'58'', in milliseconds).
	 */
	public static final long NOMINAL_DURATION_MS = 358000;
	private static final long TICK_MS = 500;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final UVPlayerCallBack callBack;
	private final SurfaceTexture texture;
	private Surface surface;
	private UVEventListener listener;
	private UVInfoListener infoListener;
	private View topToolbar, bottomToolbar, extraToolbar;
	private boolean inited, ready, playing, resumeOnResume, gyro, dualScreen, toolbarShow;
	private long position, duration, bufferedPosition, lastTick;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			advance();
			if (position >= duration) {
				ready = false;
				callBack.updateProgress(position);
				if (listener != null) {
					listener.onStateChanged(STATE_ENDED);
				}
			} else {
				callBack.updateProgress(position);
				main.postDelayed(this, TICK_MS);
			}
		}
	};

	public UVMediaPlayer(Activity activity, RelativeLayout playView) {
		callBack = (UVPlayerCallBack) activity;
		// The surface a renderer would draw into; playView would hold the rendered picture.
		texture = new SurfaceTexture(0);
		surface = new Surface(texture);
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.createEnv(surface);
			}
		});
	}

	public void initPlayer() {
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	public void setListener(UVEventListener listener) {
		this.listener = listener;
	}

	public void setInfoListener(UVInfoListener infoListener) {
		this.infoListener = infoListener;
	}

	public void setSource(UVMediaType type, String path) {
		if (!inited) {
			throw new IllegalStateException("initPlayer must be called before setSource");
		}
		main.removeCallbacks(tick);
		ready = false;
		position = 0;
		bufferedPosition = 0;
		duration = NOMINAL_DURATION_MS;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStateChanged(STATE_BUFFERING);
				}
				if (infoListener != null) {
					infoListener.onLoadStarted();
				}
			}
		});
		main.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				bufferedPosition = duration;
				if (listener != null) {
					listener.onStateChanged(STATE_READY);
				}
				if (infoListener != null) {
					infoListener.onLoadCompleted();
				}
				play();
			}
		});
	}

	public void play() {
		if (ready && position >= duration) {
			position = 0;
		}
		playing = true;
		if (ready) {
			lastTick = SystemClock.uptimeMillis();
			main.removeCallbacks(tick);
			main.postDelayed(tick, TICK_MS);
		}
	}

	public void pause() {
		advance();
		playing = false;
		main.removeCallbacks(tick);
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Moves to the position in milliseconds; posts buffering, ready and the new position. */
	public void seekTo(long pos) {
		advance();
		main.removeCallbacks(tick);
		position = Math.max(0, Math.min(pos, duration));
		if (duration == 0) {
			return; // no source yet: nothing to buffer or report
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStateChanged(STATE_BUFFERING);
				}
				ready = true;
				if (listener != null) {
					listener.onStateChanged(STATE_READY);
				}
				callBack.updateProgress(position);
				if (playing) {
					play();
				}
			}
		});
	}

	public long getDuration() {
		return duration;
	}

	public long getBufferedPosition() {
		return bufferedPosition;
	}

	public void setGyroEnabled(boolean enabled) {
		gyro = enabled;
	}

	public boolean isGyroEnabled() {
		return gyro;
	}

	public void setDualScreenEnabled(boolean enabled) {
		dualScreen = enabled;
	}

	public boolean isDualScreenEnabled() {
		return dualScreen;
	}

	/** Whether the toolbars given to setToolbar are shown. */
	public void setToolbarShow(boolean show) {
		toolbarShow = show;
		showToolbars();
	}

	public void setToolbar(View top, View bottom, View extra) {
		topToolbar = top;
		bottomToolbar = bottom;
		extraToolbar = extra;
		showToolbars();
	}

	public void onResume() {
		if (resumeOnResume) {
			resumeOnResume = false;
			play();
		}
	}

	public void onPause() {
		resumeOnResume = playing;
		if (playing) {
			pause();
		}
	}

	public void release() {
		main.removeCallbacksAndMessages(null);
		inited = false;
		ready = false;
		playing = false;
		listener = null;
		infoListener = null;
		texture.release();
	}

	/** Adds the time played since the last update to the position. */
	private void advance() {
		long now = SystemClock.uptimeMillis();
		if (playing && ready) {
			position = Math.min(duration, position + now - lastTick);
		}
		lastTick = now;
	}

	private void showToolbars() {
		int v = toolbarShow ? View.VISIBLE : View.GONE;
		if (topToolbar != null) {
			topToolbar.setVisibility(v);
		}
		if (bottomToolbar != null) {
			bottomToolbar.setVisibility(v);
		}
		if (extraToolbar != null) {
			extraToolbar.setVisibility(v);
		}
	}
}
