// Stand-in for the VR video renderer: kinds of media source.
package com.utovr.player;

public enum UVMediaType {
	UVMEDIA_TYPE_MP4
}
