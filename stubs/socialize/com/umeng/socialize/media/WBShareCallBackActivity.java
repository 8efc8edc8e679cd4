// Stand-in for the share/sign-in SDK: the activity the Weibo client returns to after a share.
// With no Weibo client involved there is nothing to hand on, so it closes as soon as it starts.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
