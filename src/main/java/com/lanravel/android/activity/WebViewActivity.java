/*
 * Shows a web page named in the launching intent inside a WebView, under an action bar titled from
 * another intent extra. onCreate gives up with a toast and finishes when no URL is given.
 * Otherwise it configures the WebView, loads the URL with the stored user's token as an extra HTTP
 * header, and keeps later link navigation inside the same view. onKeyDown lets the back key walk
 * the WebView history before falling back to the activity's default back handling.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Data;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.utils.ToastUtil;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.view.ActionBarView;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseOpenGetuiFragMentActivity {

	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String webViewUrl = getIntent().getStringExtra(Config.webViewUrl);
		// A missing or empty URL ends the screen, and returning here skips the action bar and all
		// WebView setup.
		if (TextUtils.isEmpty(webViewUrl)) {
			ToastUtil.showMidShort(this, "必须传入网址");
			finish();
			return;
		}
		actionbar();
		web = (WebView) findViewById(R.id.webview);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setSaveFormData(false);
		web.getSettings().setSavePassword(false);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBlockNetworkLoads(false);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setDatabaseEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
		final Data data = UserUtil.getUserInfo(this);
		// When no user info is stored, the header is still sent, with an empty value.
		additionalHttpHeaders.put("Youzi-Token", data == null ? "" : data.token);

		web.loadUrl(webViewUrl, additionalHttpHeaders);
		// Each link the page follows is loaded in this same view, and returning true keeps the
		// system from handing it to another app; these follow-up loads use loadUrl(url) without
		// the token header.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void actionbar() {
		getSupportActionBar().show();
		ActionBarView actionBarView = new ActionBarView(this, true);
		String webViewTitle = getIntent().getStringExtra(Config.webViewTitle);
		TextView bar_title = actionBarView.getBar_title();
		// Falls back to a fixed default label when no title extra is passed.
		bar_title.setText(TextUtils.isEmpty(webViewTitle) ? "网页" : webViewTitle);
		actionBarView.getBar_icon();
	}

	@Override
	public void GetuiWatcher(GetuiReceiverBean json2obj) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the WebView has history; otherwise it goes to super,
		// which normally closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
