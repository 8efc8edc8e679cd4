// Stand-in for the share/sign-in SDK: a music link with title, thumbnail and description that a
// share could carry.
package com.umeng.socialize.media;

public class UMusic {
	private final String url;
	private String title;
	private String thumb;
	private String description;

	public UMusic(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "UMusic[" + url + ", " + title + ", " + thumb + ", " + description + "]";
	}
}
