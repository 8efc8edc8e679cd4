// Stand-in for the VR video renderer: playback state and error events. States: 3 buffering,
// 4 ready, 5 ended (see UVMediaPlayer).
package com.utovr.player;

public interface UVEventListener {
	void onStateChanged(int playbackState);

	void onVideoSizeChanged(int textureBufferWidth, int textureBufferHeight);

	void onError(Exception e, int errorCode);
}
