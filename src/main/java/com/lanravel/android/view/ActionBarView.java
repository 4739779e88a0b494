/*
 * Builds a custom action bar from R.layout.action_bar_layout for an ActionBarSherlock activity,
 * turning off the bar's own home icon and title. The icon works as a back button that hides the
 * keyboard first. Each getter makes its view visible as a side effect before returning it, and
 * hide/show act on the whole support action bar rather than on this view.
 */
package com.lanravel.android.view;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;

public class ActionBarView extends FrameLayout {

	private BaseFragMentActivity context;
	private ImageView bar_icon;
	private TextView bar_title;
	private TextView bar_qiang;

	/**
	 * Hides the soft keyboard before onBackPressed so it is closed before the screen changes.
	 */
	public OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			context.hideInput();
			context.onBackPressed();
		}
	};

	public ActionBarView(BaseFragMentActivity context, boolean isMyActionBar) {
		super(context);
		init(context, isMyActionBar);
	}

	public ActionBarView(BaseFragMentActivity context, AttributeSet attrs, boolean isMyActionBar) {
		super(context, attrs);
		init(context, isMyActionBar);
	}

	private void init(BaseFragMentActivity context, boolean isMyActionBar) {
		this.context = context;

		// Enables custom views and disables the home icon and title so only this layout shows in
		// the bar.
		this.context.getSupportActionBar().setDisplayShowCustomEnabled(true);
		this.context.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.context.getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		View view = LayoutInflater.from(context).inflate(R.layout.action_bar_layout, null);
		bar_icon = (ImageView) view.findViewById(R.id.bar_icon);
		bar_title = (TextView) view.findViewById(R.id.bar_title);
		bar_qiang = (TextView) view.findViewById(R.id.bar_qiang);

		bar_icon.setOnClickListener(backListener);

		// The inflated layout is always added to this FrameLayout; isMyActionBar only decides
		// whether this view is also installed as the bar's custom view.
		addView(view, params);
		if (isMyActionBar) {
			ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			// MATCH_PARENT in both directions makes the custom view fill the whole bar.
			this.context.getSupportActionBar().setCustomView(this, param);
		}
	}

	/**
	 * Calling any of these getters makes that view visible.
	 */
	public ImageView getBar_icon() {
		bar_icon.setVisibility(View.VISIBLE);
		return bar_icon;
	}

	public TextView getBar_qiang() {
		bar_qiang.setVisibility(View.VISIBLE);
		return bar_qiang;
	}

	public TextView getBar_title() {
		bar_title.setVisibility(View.VISIBLE);
		return bar_title;
	}

	public void hide() {
		context.getSupportActionBar().hide();
	}

	public void show() {
		context.getSupportActionBar().show();
	}
}
