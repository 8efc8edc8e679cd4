/*
 * Tracks a pull-down in dispatchTouchEvent before the ListView sees the event, so the list keeps
 * scrolling normally, and moves the header through DONE, PULL, RELEASE and REFRESHING. Loading
 * more has three triggers, the footer click, onScroll and onScrollStateChanged, and all of them
 * end in loadMore(). Its guards let one load run at a time and none during a refresh. The caller
 * ends each phase with onRefreshComplete or onLoadMoreComplete.
 */
package com.cn.taldedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.taldedex.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 刷新头总是第 0 行（数据行的下标为 position - 1）：在顶部下拉超过 PULL_DP 后松开即刷新，
 * 直到 onRefreshComplete()。加载更多的尾部在 setCanLoadMore(true) 后出现：自动加载时，
 * 最后一行出现在屏幕上（布局或滚动之后）就加载，点击尾部也加载，直到 onLoadMoreComplete()；
 * 刷新中（到 onRefreshComplete() 为止）不加载更多。removeView() 去掉尾部。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** 手指下拉超过这个距离（dp）后松开才刷新 */
	private static final int PULL_DP = 60;

	private View header, footer;
	private TextView headerText, footerText;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;
	private boolean canRefresh = true, canLoadMore, autoLoadMore;
	private boolean footerAdded, loading;
	private int state = DONE;
	/**
	 * -1 means no pull is being tracked in the current gesture.
	 */
	private float startY = -1;
	private int threshold;
	/**
	 * Together with lastTotal, this remembers the previous onScroll call, so an auto-load fires
	 * only when the end is newly reached or the row count has changed.
	 */
	private boolean wasAtEnd;
	private int lastTotal = -1;

	public SingleLayoutListView(Context context) {
		super(context);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.listview_header, this, false);
		headerText = (TextView) header.findViewById(R.id.slv_header_text);
		footer = inflater.inflate(R.layout.listview_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.slv_footer_text);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		threshold = (int) (PULL_DP * getResources().getDisplayMetrics().density);
		setHeaderState(DONE);
		// 先于任何 adapter 加入，刷新头始终是第 0 行
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// The footer is added at most once; passing false only hides its text and blocks loadMore,
		// without removing the footer.
		if (canLoadMore && !footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		}
		footerText.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		this.loadListener = listener;
	}

	public void onRefreshComplete() {
		setHeaderState(DONE);
	}

	public void onLoadMoreComplete() {
		loading = false;
		footerText.setText("加载更多");
	}

	/** 去掉加载更多的尾部，setCanLoadMore(true) 再加回来 */
	public void removeView() {
		if (footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		}
		// Also clears the loading flag, so a load that was running when the footer went away does
		// not block later ones.
		onLoadMoreComplete();
	}

	private void loadMore() {
		// Every trigger passes through these guards; loading is set before the listener runs, so a
		// trigger fired from inside the listener is ignored.
		if (canLoadMore && footerAdded && !loading && state != REFRESHING && loadListener != null) {
			loading = true;
			footerText.setText("正在加载...");
			loadListener.onLoadMore();
		}
	}

	/** 列表在最顶端：收起的刷新头高度为 0，列表可能已把它移出，这时第一条数据行在顶端也算 */
	private boolean atTop() {
		// With the single header, positions 0 and 1 both qualify, but the first child's top must
		// still be at the list padding, so a partly scrolled first row is not at top. An empty
		// list counts as at top.
		return getFirstVisiblePosition() <= getHeaderViewsCount()
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void setHeaderState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			headerText.setText("下拉刷新");
			headerText.setVisibility(View.GONE);
			// DONE and REFRESHING collapse the pull padding; PULL and RELEASE leave it to
			// dispatchTouchEvent, which sets it right after.
			header.setPadding(0, 0, 0, 0);
			break;
		case PULL:
			headerText.setText("下拉刷新");
			headerText.setVisibility(View.VISIBLE);
			break;
		case RELEASE:
			headerText.setText("松开刷新");
			headerText.setVisibility(View.VISIBLE);
			break;
		case REFRESHING:
			headerText.setText("正在刷新");
			headerText.setVisibility(View.VISIBLE);
			header.setPadding(0, 0, 0, 0);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Nothing is tracked while refreshing, so a new pull cannot start a second refresh.
		if (canRefresh && refreshListener != null && state != REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that began mid-list starts tracking from the first move that finds the
				// list at the top.
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					float dy = ev.getY() - startY;
					if (dy > 0) {
						setHeaderState(dy > threshold ? RELEASE : PULL);
						// The header grows by a third of the finger distance, capped at threshold.
						// At density 2 (threshold 120 px), moving 150 px down gives RELEASE and 50
						// px of padding, and 400 px gives 120 px. RELEASE depends on the finger
						// distance, not on the padding.
						header.setPadding(0, (int) Math.min(dy / 3, threshold), 0, 0);
					} else if (state != DONE) {
						setHeaderState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Only an UP in RELEASE refreshes; a CANCEL, or an UP in PULL, just collapses the
				// header.
				if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setHeaderState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != DONE) {
					setHeaderState(DONE);
				}
				break;
			}
		}
		// The event always reaches the ListView, so scrolling and clicks keep working during a
		// pull.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行可见且有数据行时自动加载；同一位置、同样行数只触发一次，
		// 这样加载失败后的重新布局不会反复加载
		boolean atEnd = canLoadMore && autoLoadMore && footerAdded
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// Example: a header, 20 rows and a footer make 22 items. Reaching the end posts one load;
		// when 20 more rows arrive the total becomes 42, so reaching the end again posts another.
		if (atEnd && (!wasAtEnd || totalItemCount != lastTotal)) {
			// 布局过程中不改动尾部，留到布局之后
			post(new Runnable() {
				@Override
				public void run() {
					loadMore();
				}
			});
		}
		wasAtEnd = atEnd;
		lastTotal = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 手指滑到底停下时再试一次（例如上次加载失败之后）
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore
				&& getLastVisiblePosition() >= getCount() - 1) {
			loadMore();
		}
	}
}
