/*
 * Logs the user in with a phone number and an SMS code. precheck reads and validates the phone
 * field into phoneNumber, and both getVerifyCode and login depend on that. getVerifyCode starts a
 * 60-second resend countdown and posts the phone to users_sms; login sends the phone and code to
 * users_login with a PUT. Responses reach requestFinished or requestFailure with the tags "sms" or
 * "login". A successful login saves the raw response and the phone in shared preferences, then
 * either calls the LoginCallback or finishes the host activity.
 */
package com.lanravel.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lanravel.android.R;
import com.lanravel.android.activity.RegisterActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.interfaces.LoginCallback;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.ToastUtil;
import com.lanravel.android.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private Button btLoginCode;
	private Button btLogin;
	
	private Button btRegister;
	private TimeCount time;
	private View view;

	/**
	 * Overwritten by every precheck call and reused as the phone parameter of both requests.
	 */
	private String phoneNumber = "";
	private String verifycode = "";

	private Activity comeFromActivity;

	private LoginCallback fromCallBack;

	/**
	 * Leaves fromCallBack null, so a successful login finishes the host activity.
	 */
	public LoginFragment() {
	}

	/**
	 * With a callback, a successful login calls it instead of finishing the activity.
	 */
	public LoginFragment(LoginCallback loginCallback, Activity comeFromActivity) {
		this.fromCallBack = loginCallback;
		this.comeFromActivity = comeFromActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_login, null);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A 60000 ms countdown that ticks every 1000 ms; it is created before init so it exists
		// before any click.
		time = new TimeCount(60000, 1000);
		init();
	}

	private void init() {

		// The phone field is prefilled below with the phone saved at the last successful login, or
		// left empty.
		btLoginCode = (Button) view.findViewById(R.id.btLoginCode);
		btLogin = (Button) view.findViewById(R.id.btLogin);
		btRegister = (Button) view.findViewById(R.id.btRegister);

		btLoginCode.setOnClickListener(this);
		btLogin.setOnClickListener(this);

		btRegister.setOnClickListener(this);

		((EditText) view.findViewById(R.id.etLoginpho))
				.setText(Utils.getStringSharedPreferences(getActivity(),
						Config.getUserFile, Config.getUserName, ""));

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btLoginCode.setText("重新验证");
			// Makes the code button usable again after the countdown ends; it stays disabled while
			// ticking.
			btLoginCode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			btLoginCode.setClickable(false);
			// The whole seconds left are shown, for example 42500 ms left gives 42500 / 1000 = 42
			// and the text "42s".
			btLoginCode.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btLoginCode:
			getVerifyCode();
			break;

		case R.id.btLogin:
			login();
			break;

		case R.id.btRegister:
			startActivity(new Intent(getActivity(), RegisterActivity.class));
			break;
		}
	}

	private void login() {
		if (precheck()) {
			// The code is read only after precheck has passed and set phoneNumber.
			verifycode = ((EditText) view.findViewById(R.id.etLoginvc))
					.getText().toString().trim();
			if (TextUtils.isEmpty(verifycode)) {
				ToastUtil.showMidShort(view.getContext(), "请输入验证码!");
			} else {
				// The dialog is dismissed by requestFinished for any tag, or by requestFailure for
				// "login".
				dialogShow();
				RequestParams requestParams = new RequestParams();
				requestParams.put("phone", phoneNumber);
				requestParams.put("code", verifycode);

				HttpUtils.getInstance().doPut(Utils.getUrl(Config.users_login),
						requestParams, "login", LoginFragment.this);
			}
		}
	}

	private void getVerifyCode() {
		// The countdown starts before the request is sent and runs its full 60 seconds even when
		// the request fails.
		if (precheck()) {
			// 开始重新获取验证码的倒计时
			time.start();

			// 发送Http请求，获取短信验证码
			RequestParams requestParams = new RequestParams();
			requestParams.put("phone", phoneNumber);
			requestParams.put("type", 2);

			HttpUtils.getInstance().doPost(Utils.getUrl(Config.users_sms),
					requestParams, "sms", LoginFragment.this);
		}
	}

	private void requestFinished(String response, String method) {

		// Dismissed before the response is parsed, for SMS and login responses alike.
		dialogDismiss();
		Gson gson = new Gson();
		JsonString jsonObj = gson.fromJson(response, JsonString.class);
		// A failed SMS status shows nothing here; only success gets a toast.
		if ("sms".equals(method) && jsonObj != null
				&& "ok".equals(jsonObj.status)) {
			ToastUtil.showMidShort(view.getContext(), "获取验证码成功");
		}

		if ("login".equals(method)) {
			// The whole response JSON is stored under Config.getUserInfo, and the phone is stored
			// separately so init can prefill it.
			if (jsonObj != null && "ok".equals(jsonObj.status)
					&& jsonObj.data != null) {

				// 保存用户的数据到本地
				Utils.saveStringSharedPreferences(
						getActivity(), Config.getUserFile, Config.getUserInfo,
						response);
				// 手机号码单独另存
				Utils.saveStringSharedPreferences(getActivity(),
						Config.getUserFile, Config.getUserName, phoneNumber);

				// The callback takes priority; without it the host activity is closed.
				if (fromCallBack == null) {
					getActivity().finish();
				} else {
					fromCallBack.callback();
				}

			} else if (jsonObj != null && !TextUtils.isEmpty(jsonObj.message)) {
				// The server's message is shown when present; otherwise a generic error toast is
				// shown.
				ToastUtil.showMidShort(getActivity(), jsonObj.message);
			} else {
				ToastUtil.showMidShort(view.getContext(), "未知错误");
			}

		}

	}

	private void requestFailure(Throwable t, String method) {
		// A failed SMS request leaves the countdown running, so the button stays disabled until it
		// ends.
		if ("sms".equals(method)) {
			ToastUtil.showMidShort(view.getContext(), "获取验证码失败");
		}
		if ("login".equals(method)) {
			ToastUtil.showMidShort(view.getContext(), "登录失败");
			dialogDismiss();
		}
	}

	/**
	 * 检查输入的手机号码是否合法
	 * 
	 * @return 手机号码合法时为 true
	 */
	private boolean precheck() {
		// 读取输入的手机号码
		phoneNumber = ((EditText) view.findViewById(R.id.etLoginpho)).getText()
				.toString().trim();

		// A blank field fails before the pattern check, with its own toast.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showMidShort(view.getContext(), "请输入手机号码!");
			return false;
		}

		// 判断输入的电话号码是否合法的正则表达
		Pattern phonePattern = Pattern.compile("^([1][34578])([0-9]{9})$");

		// The pattern needs exactly 11 digits, starting with 1 and then 3, 4, 5, 7 or 8. For
		// example, "13800000000" passes, while "12800000000" and "1380000000" (10 digits) fail.
		Matcher matcher = phonePattern.matcher(phoneNumber);
		if (!matcher.matches()) {
			ToastUtil.showMidShort(view.getContext(), "该手机号码不存在!");
			return false;
		}

		return true;
	}

}
