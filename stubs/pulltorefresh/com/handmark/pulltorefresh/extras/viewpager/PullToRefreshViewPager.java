// Small working replacement for the pull-to-refresh views: a ViewPager that is refreshed by pulling
// past its last page (or pulling when it has no pages). The ViewPager is created here.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {
	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context);
	}

	@Override
	protected boolean isReadyForPull() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || adapter.getCount() == 0
				|| getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
	}
}
