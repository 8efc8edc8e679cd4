/*
 * Adds a text header above the inflated children and a text footer below them, and decides from
 * touch events whether a gesture is a pull on the header or on the footer. track() is called from
 * both onInterceptTouchEvent and onTouchEvent. Once it enters HEADER or FOOTER mode, it intercepts
 * the rest of the gesture from the child list. A finished pull sets a refreshing flag and calls
 * the listener; the flag blocks new pulls of that kind until the matching complete method hides
 * the text again.
 */
package com.cn.taldedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个 AdapterView（如 GridView）的下拉刷新 / 上拉加载布局。
 * 子列表在顶部时下拉超过 PULL_DP 松开调用 onHeaderRefresh；子列表显示到最后一项时上拉超过
 * PULL_DP 松开调用 onFooterRefresh（需 setEnablePullLoadMoreDataStatus(true)）。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Which pull, if any, the current gesture drives; reset on each down and at the end of each
	 * gesture.
	 */
	private static final int NONE = 0, HEADER = 1, FOOTER = 2;
	/** 手指拉动超过这个距离（dp）后松开才刷新 / 加载 */
	private static final int PULL_DP = 60;

	private TextView header, footer;
	private AdapterView<?> adapterView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean headerRefreshing, footerRefreshing, enableLoadMore;
	private int mode = NONE;
	private float downY;
	private final int threshold, touchSlop;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Has to be set before makeText, which pads by threshold / 5; at density 2 the threshold
		// is 120 px and the padding 24 px.
		threshold = (int) (PULL_DP * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = makeText(context);
		// Index 0 puts the header before any child inflated from XML; the footer is appended only
		// in onFinishInflate, after them.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView makeText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = threshold / 5;
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// If there are several AdapterView children, the last one is the one tracked.
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
				// 列表占据剩余高度，给刷新头和尾部留出位置
				LayoutParams lp = (LayoutParams) adapterView.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
			}
		}
		footer = makeText(getContext());
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		enableLoadMore = enable;
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		header.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footer.setVisibility(View.GONE);
	}

	private boolean childAtTop() {
		// An empty or missing list counts as being at the top, so a pull can refresh an empty
		// list.
		if (adapterView == null || adapterView.getCount() == 0) {
			return true;
		}
		View first = adapterView.getChildAt(0);
		return adapterView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= adapterView.getPaddingTop());
	}

	private boolean childAtBottom() {
		// An empty list never counts as being at the bottom, so loading more cannot start on it.
		if (adapterView == null || adapterView.getCount() == 0) {
			return false;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		return last != null && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	/** 跟踪一次拉动；正在拉动刷新头或尾部时返回 true（拦截子列表的事件） */
	private boolean track(MotionEvent ev) {
		// Distance from the down point; a positive value means the finger moved down. On
		// ACTION_DOWN it is not used.
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Checked on every move while no mode is set, so a gesture that first scrolls the list
			// to its top can still become a pull. Once set, the mode holds until the gesture ends.
			if (mode == NONE) {
				if (dy > touchSlop && headerListener != null && !headerRefreshing && childAtTop()) {
					mode = HEADER;
				} else if (dy < -touchSlop && footerListener != null && enableLoadMore
						&& !footerRefreshing && childAtBottom()) {
					mode = FOOTER;
				}
			}
			if (mode == HEADER) {
				show(header, dy > threshold ? "松开刷新" : "下拉刷新");
			} else if (mode == FOOTER) {
				show(footer, -dy > threshold ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mode == HEADER) {
				// Only a real UP past the threshold refreshes: at density 2, releasing 130 px
				// below the down point refreshes, while 100 px or a CANCEL just hides the header.
				// The listener cannot be null here because HEADER mode requires it.
				if (up && dy > threshold) {
					headerRefreshing = true;
					show(header, "正在刷新");
					headerListener.onHeaderRefresh(this);
				} else {
					header.setVisibility(View.GONE);
				}
			} else if (mode == FOOTER) {
				if (up && -dy > threshold) {
					footerRefreshing = true;
					show(footer, "正在加载...");
					footerListener.onFooterRefresh(this);
				} else {
					footer.setVisibility(View.GONE);
				}
			}
			// Returning to NONE ends the interception, so the next gesture starts afresh.
			mode = NONE;
			break;
		}
		return mode != NONE;
	}

	private void show(TextView tv, String text) {
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
	}
}
