// Stand-in for the VR video renderer: what the hosting activity implements. createEnv hands it the
// render surface; updateProgress reports the playback position in milliseconds.
package com.utovr.player;

import android.view.Surface;

public interface UVPlayerCallBack {
	void createEnv(Surface surface);

	void updateProgress(long position);
}
