/*
 * Pages a ViewPager through a fixed list of LinearLayout pages, all kept in memory. Each page's
 * key object is the view itself: it is added to the container when instantiated and removed when
 * destroyed, and it stays in the list for the next time that position is shown.
 */
package com.lanravel.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 引导页
 */
public class welComeAdapter extends PagerAdapter {

	private List<LinearLayout> views;

	public welComeAdapter(List<LinearLayout> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
