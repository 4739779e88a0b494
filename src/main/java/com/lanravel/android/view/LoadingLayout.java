/*
 * A FrameLayout that lays a loading panel over its own content and runs HTTP requests through
 * HttpUtils while the panel is shown. The panel can show a spinner, an empty-result message or a
 * failure message with a retry button. doGet and doPost show the spinner with initLoadView, record
 * a RequestInfo in requestQueue, and then start the request. The RequestResultHandler hides the
 * panel when a response arrives, handles a "relogin" status, and otherwise calls the caller's
 * requestFinished(String, String) by reflection. initLoadView must run before the other panel
 * methods, because they use the child views it looks up.
 */
package com.lanravel.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanravel.android.MyApplication;
import com.lanravel.android.R;
import com.lanravel.android.activity.WelcomeActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.NetworkUtil;
import com.lanravel.android.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 请求加载过渡布局
 */
public class LoadingLayout extends FrameLayout {

	/**
	 * Kept for inflating the panel, reading resources and colors, and writing shared preferences
	 * in the result handler.
	 */
	private Context context;
	/**
	 * Inflated once, on the first initLoadView call; until then it is null, which dismissView
	 * checks for.
	 */
	private View layout;
	private TextView tv_context;
	private TextView tv_notice;
	private TextView tv_back;
	private LinearLayout btn_layout;
	private Button btn_fresh;
	private ImageView img_loading;
	private ImageView img_finish;
	/**
	 * When true, noDataLayout(String) reuses the panel's text and image; when false, it adds a new
	 * centered TextView holding the message.
	 */
	private boolean showlv = true;

	/**
	 * Set true only when startAnimation actually starts the drawable, and false only when
	 * stopAnimation stops one that is running.
	 */
	private boolean isNowLoading = false;

	public boolean isNowLoading() {
		return isNowLoading;
	}

	/**
	 * Holds enough to resend a request; in redoRequest, a flagGetOrPost of 1 means POST, 3 means
	 * GET, and any other value sends nothing.
	 */
	public static class RequestInfo {

		public int flagGetOrPost;
		public Object object;
		public String method;
		public String url;
		public String args;

		public int loadingType;
		public Map<String, String> mapArgs;
		public String mockResponse;
	}

	public class RequestResultHandler {
		private RequestInfo requestInfo;
		private boolean isVisable;
		private LoadingLayout loadingView;

		public RequestResultHandler(LoadingLayout loadingView, RequestInfo ri) {
			this.requestInfo = ri;
			this.loadingView = loadingView;
		}

		public RequestResultHandler(LoadingLayout loadingView, RequestInfo ri,
				boolean isVisable) {
			this.requestInfo = ri;
			this.loadingView = loadingView;
			this.isVisable = isVisable;
		}

		/**
		 * The panel is hidden first, so it goes away even if the caller's callback later fails.
		 * All further work is skipped when requestInfo.object is null.
		 */
		public void requestFinished(String response, String method) {
			dismissView();
			if (requestInfo.object != null) {
				Gson gson = new Gson();

				// Gson returns null for a null or empty response, and a body that is not JSON is
				// read as null too; both skip the relogin check.
				JsonString jsonObj = null;
				try {
					jsonObj = gson.fromJson(response, JsonString.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (jsonObj != null) {
					// The instanceof test guards the BaseFragment casts below; a "relogin" status
					// for any other kind of target goes on to invokeMethod.
					if ("relogin".equals(jsonObj.status) && requestInfo != null
							&& requestInfo.object != null
							&& requestInfo.object instanceof BaseFragment) {
						// 清空本地对用户的保存
						Utils.saveStringSharedPreferences(context,
								Config.getUserFile, Config.getUserInfo, "");
						MyApplication myApplication = (MyApplication) ((BaseFragment) requestInfo.object)
								.getActivity().getApplication();
						// If the application lists no activities, nothing is finished and the
						// response still reaches invokeMethod.
						if (myApplication != null
								&& myApplication.getAllListActivity() != null
								&& myApplication.getAllListActivity().size() > 0) {
							// Null entries are skipped.
							for (int i = 0; i < myApplication
									.getAllListActivity().size(); i++) {
								if (myApplication.getAllListActivity().get(i) != null) {
									myApplication.getAllListActivity().get(i).finish();
								}
							}
							// Cleared after the loop so the list holds no activities that have
							// been finished.
							myApplication.getAllListActivity().clear();
							if (myApplication.getListActivity() != null
									&& myApplication.getListActivity().size() > 0) {
								myApplication.getListActivity().clear();
							}
							Intent intent = new Intent(
									context.getApplicationContext(),
									WelcomeActivity.class);
							((BaseFragment) requestInfo.object).getActivity()
									.startActivity(intent);
							// Returning here means the target's requestFinished is never called
							// for this response.
							return;
						}
					}
				}

				invokeMethod(response);
			}
		}

		/**
		 * Shows the failure panel with its retry button; the lock is held on the LoadingLayout
		 * while the views change.
		 */
		public void requestFailure(Throwable error, String content) {
			error.printStackTrace();
			synchronized (loadingView) {
				loadingView.requestFailLayout(error);
			}
		}

		/**
		 * getDeclaredMethod finds only a method declared on the runtime class of the target
		 * itself, not one it inherits, and setAccessible lets a private one be called. The second
		 * argument is requestInfo.method rather than the method value given to requestFinished. A
		 * missing method, or an exception thrown inside it, ends in the no-data message.
		 */
		private void invokeMethod(String response) {
			Class<?> clazz = requestInfo.object.getClass();
			Method m;
			try {
				/*
				 * invoke(Object obj, Object... args) 就是说对象obj中调用方法method，参数是列表args
				 */
				m = clazz.getDeclaredMethod("requestFinished", String.class,
						String.class);
				m.setAccessible(true);
				m.invoke(requestInfo.object, response, requestInfo.method);
			} catch (Exception exs) {
				loadingView.noDataLayout("亲,信息未加载成功");
				exs.printStackTrace();
			}

		}
	}

	/**
	 * Each doGet and doPost call appends to this list, and the retry button replays every entry in
	 * it.
	 */
	private List<RequestInfo> requestQueue = Collections
			.synchronizedList(new ArrayList<RequestInfo>());

	public LoadingLayout(Context context) {
		super(context);
		this.context = context;
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Only the first call inflates and attaches the panel; every call makes it visible and
	 * switches it back to the spinner.
	 */
	public void initLoadView() {
		if (layout == null) {
			layout = LayoutInflater.from(context).inflate(R.layout.loading,
					null);
			layout.setOnClickListener(layoutListener);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(layoutListener);
			tv_context = (TextView) layout.findViewById(R.id.tv_context);
			tv_notice = (TextView) layout.findViewById(R.id.tv_notice);
			tv_back = (TextView) layout.findViewById(R.id.tv_back);
			btn_layout = (LinearLayout) layout.findViewById(R.id.btn_layout);
			btn_fresh = (Button) layout.findViewById(R.id.btn_fresh);
			img_loading = (ImageView) layout.findViewById(R.id.img_loading);
			img_finish = (ImageView) layout.findViewById(R.id.img_finish);

			// startAnimation and stopAnimation cast this background to AnimationDrawable, so they
			// depend on this line having run.
			img_loading.setBackgroundResource(R.anim.loading_anim);

			// Guards against adding the same panel to this layout twice.
			if (layout.getParent() != this)
				addView(layout, param);
		}
		if (layout.getVisibility() != View.VISIBLE) {
			layout.setVisibility(View.VISIBLE);
		}
		loadAnimLayout();
	}

	/**
	 * Shows only the spinning image and hides every message, image and button.
	 */
	public void loadAnimLayout() {
		startAnimation();
		img_loading.setVisibility(View.VISIBLE);
		tv_context.setVisibility(View.GONE);
		tv_notice.setVisibility(View.GONE);
		btn_layout.setVisibility(View.GONE);
		img_finish.setVisibility(View.GONE);
		btn_fresh.setVisibility(View.GONE);
		tv_back.setVisibility(View.GONE);
	}

	/**
	 * Shows the fixed "nothing found" text with the finish image; no retry button appears.
	 */
	public void noDataLayout() {
		layout.setVisibility(View.VISIBLE);
		stopAnimation();
		img_loading.setVisibility(View.GONE);
		tv_context.setVisibility(View.VISIBLE);
		tv_notice.setVisibility(View.GONE);
		btn_layout.setVisibility(View.GONE);
		img_finish.setVisibility(View.VISIBLE);
		btn_fresh.setVisibility(View.GONE);
		tv_back.setVisibility(View.GONE);
		tv_context.setText("没有找到相关信息");
		tv_context.setTextColor(context.getResources().getColor(
				R.color.color_666666));
	}

	public void noDataLayout(String message) {
		layout.setVisibility(View.VISIBLE);
		stopAnimation();
		img_loading.setVisibility(View.GONE);
		tv_notice.setVisibility(View.GONE);
		btn_layout.setVisibility(View.GONE);
		if (showlv) {
			tv_context.setVisibility(View.VISIBLE);
			img_finish.setVisibility(View.VISIBLE);
		} else {
			TextView tv = new TextView(context);
			tv.setText(message);
			FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextAppearance(context, R.style.style_18_666666);
			addView(tv, rl);
		}
		btn_fresh.setVisibility(View.GONE);
		tv_back.setVisibility(View.GONE);
		tv_context.setText(message);
		tv_context.setTextColor(context.getResources().getColor(
				R.color.color_666666));
	}

	/**
	 * The text depends on connectivity. With no network, the user is told to check phone settings
	 * and tap to reload. With a network, a "try again later" message is shown and the notice line
	 * is emptied.
	 */
	public void requestFailLayout(Throwable error) {
		layout.setVisibility(View.VISIBLE);
		stopAnimation();
		img_loading.setVisibility(View.GONE);
		tv_context.setVisibility(View.VISIBLE);
		tv_notice.setVisibility(View.VISIBLE);
		btn_layout.setVisibility(View.VISIBLE);
		img_finish.setVisibility(View.VISIBLE);
		btn_fresh.setVisibility(View.VISIBLE);
		// Tapping the button replays every queued request through reLoadListener.
		btn_fresh.setOnClickListener(reLoadListener);
		tv_back.setVisibility(View.GONE);
		if (!NetworkUtil.isNetworkAvailable(context)) {
			tv_context.setText("亲,信息未加载成功");
			tv_context.setTextColor(context.getResources().getColor(
					R.color.color_333333));
			tv_notice.setText("请检查你的手机网络设置，点击重新加载");
		} else {
			tv_context.setText("哎呀，网络不给力\n请稍后再试试吧");
			tv_context.setTextColor(context.getResources().getColor(
					R.color.color_333333));
			tv_notice.setText("");
		}
	}

	public void stopAnimation() {
		// Checks isRunning first, so repeated calls neither restart nor re-stop the drawable.
		AnimationDrawable ad = (AnimationDrawable) img_loading.getBackground();
		if (ad != null) {
			if (ad.isRunning()) {
				isNowLoading = false;
				ad.stop();
			}
		}
	}

	public void startAnimation() {
		AnimationDrawable ad = (AnimationDrawable) img_loading.getBackground();
		if (ad != null) {
			if (!ad.isRunning()) {
				isNowLoading = true;
				ad.start();
			}
		}
	}

	private android.view.View.OnClickListener reLoadListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Iterating a synchronized list needs its lock held by hand; without it, a concurrent
			// add could break the iterator.
			synchronized (requestQueue) {
				Iterator<RequestInfo> it = requestQueue.iterator();
				while (it.hasNext()) {
					RequestInfo ri = it.next();
					redoRequest(ri);
				}
			}
		}
	};

	/**
	 * It does nothing itself, but a listener makes the panel clickable, so taps on it do not reach
	 * views underneath.
	 */
	private android.view.View.OnClickListener layoutListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Shows the spinner again and resends with a new handler. HttpUtils takes arguments in
	 * different orders: doPost(url, method, args) but doGet(url, args, method).
	 */
	private void redoRequest(RequestInfo ri) {
		initLoadView();
		if (ri.flagGetOrPost == 1) {
			HttpUtils.getInstance().doPost(ri.url, ri.method, ri.args,
					new RequestResultHandler(LoadingLayout.this, ri));

		} else if (ri.flagGetOrPost == 3) {
			HttpUtils.getInstance().doGet(ri.url, ri.args, ri.method,
					new RequestResultHandler(LoadingLayout.this, ri));
		}

	}

	/**
	 * Does nothing if the panel was never inflated or is already hidden.
	 */
	public void dismissView() {
		if (layout != null && layout.getVisibility() == View.VISIBLE) {
			stopAnimation();
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows no panel and records nothing in requestQueue, so retry never resends a PUT.
	 */
	public void doPut(String Url, String method, String args, Object object) {
		HttpUtils.getInstance().doPut(Url, args, method, object);
	}

	/**
	 * Flag 3 marks this as a GET for redoRequest.
	 */
	public void doGet(String url, String args, String method, Object object) {
		initLoadView();
		RequestInfo ri = new RequestInfo();
		ri.flagGetOrPost = 3;
		ri.object = object;
		ri.method = method;
		ri.url = url;
		ri.args = args;
		requestQueue.add(ri);

		HttpUtils.getInstance().doGet(url, args, method,
				new RequestResultHandler(LoadingLayout.this, ri));
	}

	/**
	 * Flag 1 marks this as a POST for redoRequest; the target object itself is handed to
	 * HttpUtils.doPost.
	 */
	public void doPost(String Url, String method, String args, Object object) {
		initLoadView();

		RequestInfo ri = new RequestInfo();
		ri.flagGetOrPost = 1;
		ri.object = object;
		ri.method = method;
		ri.url = Url;
		ri.args = args;
		requestQueue.add(ri);
		HttpUtils.getInstance().doPost(Url, method, args, object);

	}

}
