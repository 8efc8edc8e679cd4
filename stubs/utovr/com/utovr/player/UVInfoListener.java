// Stand-in for the VR video renderer: loading events of the media source.
package com.utovr.player;

public interface UVInfoListener {
	void onLoadStarted();

	void onLoadCompleted();

	void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
}
