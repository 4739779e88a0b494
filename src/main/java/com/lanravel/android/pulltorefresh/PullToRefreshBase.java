package com.lanravel.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravel.android.R;

/**
 * A view that wraps a scrolling view T. A drag down at its top or a drag up at its bottom, released
 * after PULL_DISTANCE_DP, asks the listener to refresh; no second call comes before
 * onRefreshComplete. The header shows the pull-down state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel that makes a release refresh. */
	private static final int PULL_DISTANCE_DP = 60;
	/** Header height while refreshing. */
	private static final int REFRESHING_HEIGHT_DP = 40;

	private static final String PULL_TEXT = "下拉刷新";
	private static final String RELEASE_TEXT = "松开刷新";
	private static final String REFRESHING_TEXT = "正在刷新...";

	private static final int NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private T refreshableView;
	private View header;
	private TextView headerText;
	private OnRefreshListener2<T> listener;
	private boolean lastPage;
	private boolean refreshing;
	private int pull = NONE;
	private float startY;
	private final int touchSlop;
	private final int pullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = dp(PULL_DISTANCE_DP);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		refreshableView = createRefreshableView(context, header);
		addView(refreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Makes the wrapped view and puts the header on top of its content. */
	protected abstract T createRefreshableView(Context context, View header);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHeader(0, PULL_TEXT);
	}

	/** Calls onPullUpToRefresh unless refreshing or on the last page. */
	protected void pullUp() {
		if (refreshing || lastPage || listener == null)
			return;
		refreshing = true;
		listener.onPullUpToRefresh(this);
	}

	private void pullDown() {
		if (refreshing || listener == null)
			return;
		refreshing = true;
		showHeader(dp(REFRESHING_HEIGHT_DP), REFRESHING_TEXT);
		listener.onPullDownToRefresh(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pull = NONE;
			startY = y;
			super.dispatchTouchEvent(ev);
			// Kept true so the rest of the gesture comes here even if no child takes it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pull == NONE && !refreshing) {
				if (y - startY > touchSlop && isReadyForPullDown())
					pull = PULL_DOWN;
				else if (startY - y > touchSlop && !lastPage && isReadyForPullUp())
					pull = PULL_UP;
				if (pull != NONE) {
					// The list lets go of the gesture, so it neither scrolls nor clicks.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (pull == PULL_DOWN) {
				int distance = Math.max(0, (int) (y - startY));
				showHeader(distance / 2, distance >= pullDistance ? RELEASE_TEXT
						: PULL_TEXT);
				return true;
			}
			if (pull == PULL_UP)
				return true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int mode = pull;
			pull = NONE;
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mode == PULL_DOWN) {
				if (release && y - startY >= pullDistance)
					pullDown();
				else
					showHeader(0, PULL_TEXT);
				return true;
			}
			if (mode == PULL_UP) {
				if (release && startY - y >= pullDistance)
					pullUp();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showHeader(int height, String text) {
		headerText.setText(text);
		ViewGroup.LayoutParams lp = headerText.getLayoutParams();
		lp.height = height;
		headerText.setLayoutParams(lp);
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
