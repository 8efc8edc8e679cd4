// Stand-in for the share/sign-in SDK: a music link a share could carry; no share takes one.
package com.umeng.socialize.media;

public class UMusic {
	public UMusic(String url) {
	}

	public void setTitle(String title) {
	}

	public void setThumb(String thumb) {
	}

	public void setDescription(String description) {
	}
}
