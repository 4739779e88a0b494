/*
 * Sends GET, POST and PUT requests through one shared AsyncHttpClient and reports the results back
 * to a caller object by reflection. Every request first sets the token, agent and cid headers. On
 * success checkTk runs, which handles a relogin response by clearing the saved user and restarting
 * at WelcomeActivity; otherwise the caller's requestFinished(String, String) gets the body and the
 * method tag. On failure the caller's requestFailure(Throwable, String) is invoked.
 * getInstance(Context) must run before any request, because headers are written to the static
 * instance's client.
 */
package com.lanravel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanravel.android.MyApplication;
import com.lanravel.android.activity.WelcomeActivity;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Data;
import com.lanravel.android.bean.JsonString;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class HttpUtils {
	/**
	 * One client per instance; headers set on it apply to every later request it sends.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Static, so the context passed to the most recent constructor call is the one used for
	 * headers and preferences.
	 */
	static Context context = null;
	public static HttpUtils instance = null;

	public HttpUtils(Context cxt) {
		context = cxt;
	}

	/**
	 * Creates the instance on the first call only; a context passed on a later call is ignored.
	 */
	public static HttpUtils getInstance(Context context) {
		if (instance == null)
			synchronized (HttpUtils.class) {
				instance = new HttpUtils(context);
			}
		return instance;
	}

	/**
	 * Throws until getInstance(Context) has created the instance.
	 */
	public static HttpUtils getInstance() {

		if (instance == null)
			throw new RuntimeException("httpUtil未实例化");
		return instance;
	}

	/**
	 * The token is empty when logged out or when no user info is stored.
	 */
	private void addHeaders() {
		if (UserUtil.isLogin(context)) {
			Data data = UserUtil.getUserInfo(context);
			instance.client.addHeader("Youzi-Token", data == null ? "" :data.token);
		} else {
			instance.client.addHeader("Youzi-Token", "");
		}
		// Agent and cid headers are sent whether or not a user is logged in, followed by the fixed
		// Mobile-agent value.
		instance.client.addHeader("Youzi-MobileAgent", Utils.getHeaderInfo(context));
		instance.client.addHeader("cid", UserUtil.getUserCid(context));
		instance.client
		.addHeader("Mobile-agent", "app-name=designer");

	}

	public void doPut(String Url, RequestParams requestParams,
			final String method, final Object object) {
		addHeaders();
		client.put(Url, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {

				// new String(res) decodes the body with the platform default charset.
				if (checkTk(new String(res), object)) {

					Class<?> clazz = object.getClass(); // 获取类型
					try {
						// getDeclaredMethod only finds a method declared on the caller's own
						// runtime class, not one inherited from a superclass; a missing method or
						// a throwing callback is printed and otherwise ignored.
						Method m1 = clazz.getDeclaredMethod("requestFinished",
								String.class, String.class);

						m1.setAccessible(true); // 修改可见性
						m1.invoke(object, new String(res), method);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Class<?> clazz = object.getClass(); // 获取类型

				try {
					// Called with the error and the same method tag, so the caller can tell which
					// request failed.
					Method m1 = clazz.getDeclaredMethod("requestFailure",
							Throwable.class, String.class);

					m1.setAccessible(true); // 修改可见性
					m1.invoke(object, error, method);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void doPut(String Url, String args, final String method,
			final Object object) {
		addHeaders();
		Map<String, String[]> entityMap = new HashMap<String, String[]>();
		try {
			// If the encoding is rejected, the exception is printed and the request still goes
			// out.
			RequestUtil.parseParameters(entityMap, args, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestParams requestParams = new RequestParams();
		Iterator<Map.Entry<String, String[]>> iter = entityMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String[]> entry = iter.next();
			String key = entry.getKey();
			String[] val = entry.getValue();

			// Only the first value in each parsed array is sent.
			requestParams.put(key, val[0]);
		}

		client.put(Url, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Class<?> clazz = object.getClass(); // 获取类型

				try {
					Method m1 = clazz.getDeclaredMethod("requestFailure",
							Throwable.class, String.class);

					m1.setAccessible(true); // 修改可见性
					m1.invoke(object, error, method);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				if (checkTk(new String(res), object)) {
					Class<?> clazz = object.getClass(); // 获取类型
					try {
						Method m1 = clazz.getDeclaredMethod("requestFinished",
								String.class, String.class);

						m1.setAccessible(true); // 修改可见性
						m1.invoke(object, new String(res), method);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * PUT without a body, with the same callbacks as the other overloads.
	 */
	public void doPut(String Url, final String method, final Object object) {
		addHeaders();
		
		client.put(Url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Class<?> clazz = object.getClass(); // 获取类型

				try {
					Method m1 = clazz.getDeclaredMethod("requestFailure",
							Throwable.class, String.class);

					m1.setAccessible(true); // 修改可见性
					m1.invoke(object, error, method);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {

				if (checkTk(new String(res), object)) {
					Class<?> clazz = object.getClass(); // 获取类型
					try {
						Method m1 = clazz.getDeclaredMethod("requestFinished",
								String.class, String.class);

						m1.setAccessible(true); // 修改可见性
						m1.invoke(object, new String(res), method);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	public void doGet(String Url, String args, final String method,
			final Object object) {
		addHeaders();
		// In debug mode args are appended with an ampersand, otherwise with a question mark, e.g.
		// base /list and args page=1 give /list?page=1 outside debug and /list&page=1 in debug.
		if (!TextUtils.isEmpty(args)) {
			if (Config.debug) {
				Url += "&" + args;
			} else {
				Url += "?" + args;
			}
		}
		client.get(Url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				if (checkTk(new String(res), object)) {
					Class<?> clazz = object.getClass(); // 获取类型
					try {
						Method m1 = clazz.getDeclaredMethod("requestFinished",
								String.class, String.class);

						m1.setAccessible(true); // 修改可见性
						m1.invoke(object, new String(res), method);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] res,
					Throwable error) {

				error.printStackTrace();
				Class<?> clazz = object.getClass(); // 获取类型

				try {
					Method m1 = clazz.getDeclaredMethod("requestFailure",
							Throwable.class, String.class);

					m1.setAccessible(true); // 修改可见性
					m1.invoke(object, error, method);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void doPost(String Url, final String method, String args,
			final Object object) {
		addHeaders();
		Map<String, String[]> entityMap = new HashMap<String, String[]>();
		try {
			RequestUtil.parseParameters(entityMap, args, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestParams requestParams = new RequestParams();
		Iterator<Map.Entry<String, String[]>> iter = entityMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String[]> entry = iter.next();
			String key = entry.getKey();
			String[] val = entry.getValue();

			requestParams.put(key, val[0]);
		}
		// Delegates to the RequestParams overload, which sets the headers again before posting.
		doPost(Url, requestParams, method, object);
	}

	public void doPost(String Url, final String method,
			Map<String, String> args, final Object object) {
		addHeaders();
		RequestParams requestParams = new RequestParams();
		// A null map posts no parameters, and entries with a null key or value are dropped.
		if (args != null) {

			Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				if (key != null && val != null) {
					requestParams.put(key, val);
				}
			}
		}

		doPost(Url, requestParams, method, object);
	}

	public void doPost(String Url, RequestParams requestParams,
			final String method, final Object object) {
		addHeaders();
		// Final POST path for all three doPost overloads.
		client.post(Url, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				if (checkTk(new String(res), object)) {
					Class<?> clazz = object.getClass(); // 获取类型
					try {
						Method m1 = clazz.getDeclaredMethod("requestFinished",
								String.class, String.class);

						m1.setAccessible(true); // 修改可见性
						m1.invoke(object, new String(res), method);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Class<?> clazz = object.getClass(); // 获取类型

				try {
					Method m1 = clazz.getDeclaredMethod("requestFailure",
							Throwable.class, String.class);

					m1.setAccessible(true); // 修改可见性
					m1.invoke(object, error, method);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns false only when the body's status is relogin and the caller is a BaseFragment or
	 * BaseFragMentActivity whose application tracks at least one activity; that false suppresses
	 * requestFinished. Unparseable bodies and every other case return true.
	 */
	private boolean checkTk(final String res, Object object) {
		try {
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(res, JsonString.class);
			if (jsonObj != null && "relogin".equals(jsonObj.status)) {
				// Stored user info is cleared for any relogin response, even when the caller is of
				// another type and true is returned.
				Utils.saveStringSharedPreferences(context, Config.getUserFile,
						Config.getUserInfo, "");
			} else {
				return true;
			}

			MyApplication app = null;
			// The Application is reached through the caller, so callers of other types get true
			// and skip the restart.
			if (object instanceof BaseFragment) {
				app = (MyApplication) ((BaseFragment) object).getActivity()
						.getApplication();
			} else if (object instanceof BaseFragMentActivity) {
				app = (MyApplication) ((BaseFragMentActivity) object).getApplication();
			} else {
				return true;
			}
			
			if (app != null && app.getAllListActivity() != null
					&& app.getAllListActivity().size() > 0) {

				// Each non-null tracked activity is finished, then both lists are cleared before
				// WelcomeActivity is started.
				for (int i = 0; i < app.getAllListActivity().size(); i++) {
					if(app.getAllListActivity().get(i) != null){
						app.getAllListActivity().get(i).finish();
					}
				}

				app.getAllListActivity().clear();
				if (app.getListActivity() != null
						&& app.getListActivity().size() > 0) {
					app.getListActivity().clear();
				}

				// Started from the caller's own activity rather than from the static context.
				Intent intent = new Intent(context.getApplicationContext(),
						WelcomeActivity.class);
				if (object instanceof BaseFragment) {
					((BaseFragment) object).getActivity().startActivity(intent);
				} else if (object instanceof BaseFragMentActivity) {
					((BaseFragMentActivity) object)
							.startActivity(intent);
				}

				// Returning false here keeps requestFinished from running for this response.
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			// Any exception, including a JSON parse error, lets the normal success callback run.
			return true;
		}

	}

}
