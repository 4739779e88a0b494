/*
 * Supplies the ListView that PullToRefreshBase wraps. The header is added as a list header, and
 * the two readiness checks tell the base class when the list sits exactly at its top or bottom
 * edge, so that a drag becomes a pull instead of a scroll. Separately, when a scroll comes to rest
 * on the last row, pullUp is called; the base class ignores it while a refresh is running or on
 * the last page.
 */
package com.lanravel.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose row 0 is the refresh header, so item positions are one above adapter indices.
 * Scrolling a long list to its last row also asks for the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, View header) {
		ListView listView = new ListView(context);
		// With isSelectable set to false, taps on the header produce no item click.
		listView.addHeaderView(header, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requires the first visible position to be above 0. A list short enough to show
				// the header and its last row together, for example a header plus 3 items all on
				// screen, never loads more by scrolling.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1)
					pullUp();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// && binds tighter than ||. An empty list counts as ready. Otherwise row 0, the header,
		// must be visible and its top must not sit above the top padding, so the list cannot
		// scroll any further up.
		return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		// Same test at the bottom edge. The last row must be visible and end inside the bottom
		// padding. getCount includes the header row, so it matches getLastVisiblePosition.
		return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
