/*
 * Decides at launch whether to show the introductory guide pages or go straight to MainActivity,
 * using a boolean flag kept in shared preferences. On first run, showWelcome fills a ViewPager
 * with three image pages plus a fourth page built with resource id 0. Reaching that last page
 * starts MainActivity. The flag is written as soon as the pager is set up, so later launches skip
 * the guide.
 */
package com.lanravel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.lanravel.android.R;
import com.lanravel.android.adapter.welComeAdapter;
import com.lanravel.android.bean.Config;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.WebComeItem;

import java.util.ArrayList;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The default of false means a fresh install, with no stored value, shows the guide.
		Boolean is_welcome = Utils.getBooleanSharedPreferences(this,
				Config.data, Config.is_welcome, false);
		if (is_welcome) {
			startMainActivity();
		} else {
			showWelcome();
		}
	}

	private void showWelcome() {
		final ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		final ArrayList<LinearLayout> item = new ArrayList<LinearLayout>();
		item.add(new WebComeItem(this, R.drawable.guide_1));
		item.add(new WebComeItem(this, R.drawable.guide_2));
		item.add(new WebComeItem(this, R.drawable.guide_3));
		item.add(new WebComeItem(this, 0));
		welComeAdapter wca = new welComeAdapter(item);
		viewpager.setAdapter(wca);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With four items, selecting index 3 (swiping past the third image) opens the main
				// screen.
				if (position == item.size() - 1) {
					startMainActivity();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The flag is saved before the user finishes swiping, so leaving partway through still
		// marks the guide as seen.
		Utils.saveBooleanSharedPreferences(this, Config.data, Config.is_welcome, true);

	}

	private void startMainActivity() {
		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		// finish removes this screen from the back stack, so pressing back in MainActivity does
		// not return here.
		finish();
	}
}
