/*
 * Runs phone registration. precheck checks the phone number and stores it in phoneNumber, which
 * both requests send. Asking for a code starts a 60-second countdown that locks the code button,
 * and "next" checks the code and name and posts phone, code and real name. A reply tagged
 * "register" with status ok opens RegisterFinishActivity and closes this one. A TextWatcher
 * removes every non-Chinese character from the name field as it is typed.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lanravel.android.R;
import com.lanravel.android.activity.RegisterFinishActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.ToastUtil;
import com.lanravel.android.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	private Button btRegistercode;// 验证码
	private Button btRegisternext;// 下一步
	private View view;
	private String phoneNumber = "";// 保存用户输入的手机号
	private String verifycode = "";// 保存验证码
	private String username = "";// 保存用户真实姓名
	/**
	 * Created in onActivityCreated with a total of 60000 ms and a tick of 1000 ms.
	 */
	private TimeCount time;// 重新获取验证码倒计时
	private EditText etRegisterusername;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_register, null);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		time = new TimeCount(60000, 1000);
		init(); // 初始化

	}

	private void init() {

		btRegistercode = (Button) view.findViewById(R.id.btRegistercode);
		btRegisternext = (Button) view.findViewById(R.id.btRegisternext);
		etRegisterusername = (EditText) view
				.findViewById(R.id.etRegisterusername);
		etRegisterusername.addTextChangedListener(mTextWatcher);

		btRegistercode.setOnClickListener(this);
		btRegisternext.setOnClickListener(this);

	}

	// 姓名只允许输入汉字
	private TextWatcher mTextWatcher = new TextWatcher() {

		// The cursor position captured before filtering, then moved back for each character
		// removed in front of it.
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = etRegisterusername.getSelectionStart();
			editEnd = etRegisterusername.getSelectionEnd();
			// The watcher detaches itself while deleting, so its own edits don't call
			// afterTextChanged again; it is added back at the end.
			etRegisterusername.removeTextChangedListener(mTextWatcher);
			char[] rechar = etRegisterusername.getText().toString()
					.toCharArray();
			// Each non-Chinese character is removed where it stands, from the end, and the cursor
			// moves back one if it was after it; one toast is shown per such character.
			for (int i = rechar.length - 1; i >= 0; i--) {
				if (!Utils.isChinese(rechar[i])) {
					// Deleting from the end keeps the lower indices of the snapshot in rechar
					// lined up with s. For "张a三" with the cursor at 3, index 1 is removed and the
					// cursor goes to 2, giving "张三".
					s.delete(i, i + 1);
					if (i < editStart)
						editStart--;
					Utils.showToast(getActivity(), R.drawable.face_fail,
							"不支持此输入类型", Toast.LENGTH_SHORT);
				}
			}
			etRegisterusername.setSelection(editStart);
			etRegisterusername.addTextChangedListener(mTextWatcher);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.btRegistercode:
			getVerifyCode();
			break;
		// 下一步
		case R.id.btRegisternext:
			next();
			break;
		default:
			break;
		}

	}

	private void next() {
		// precheck runs again so phoneNumber matches the current input, not the value from when
		// the code was requested.
		if (!precheck()) {
			return;
		}
		verifycode = ((EditText) view.findViewById(R.id.etRegisterVcode))
				.getText().toString().trim();

		if (TextUtils.isEmpty(verifycode)) {
			ToastUtil.showMidShort(view.getContext(), "请输入验证码!");
		} else {
			username = etRegisterusername.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				ToastUtil.showMidShort(view.getContext(), "请输入姓名!");
			} else if (username.length() > 16) {
				ToastUtil.showMidShort(view.getContext(), "您的名字过长,请输入8个以内汉字或16个英文字符");
			} else {

				// The progress dialog is closed in requestFinished or requestFailure.
				dialogShow();
				RequestParams requestParams = new RequestParams();
				requestParams.put("phone", phoneNumber);
				requestParams.put("code", verifycode);
				requestParams.put("real_name", username);
				HttpUtils.getInstance().doPost(
						Utils.getUrl(Config.users_register), requestParams,
						"register", this);
			}
		}

	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		if (!precheck()) {
			return;
		}
		// The countdown starts before the request is sent, and neither reply handler cancels it.
		time.start();
		RequestParams requestParams = new RequestParams();
		requestParams.put("phone", phoneNumber);
		requestParams.put("type", 1);
		HttpUtils.getInstance().doPost(Utils.getUrl(Config.users_sms),
				requestParams, "sms", this);

	}

	private void requestFinished(String response, String method) {
		// The dialog opened in next is closed before either tag is handled.
		dialogDismiss();
		Gson gson = new Gson();
		JsonString jsonObj = gson.fromJson(response, JsonString.class);
		// 请求验证码
		if ("sms".equals(method)) {
			// A sms reply that is not ok shows no message.
			if (jsonObj != null && "ok".equals(jsonObj.status)) {
				ToastUtil.showMidShort(view.getContext(), "获取验证码成功");
			}
		}
		// 注册成功后跳转到注册完成界面
		if ("register".equals(method)) {
			if (jsonObj != null && "ok".equals(jsonObj.status)) {
				startActivity(new Intent(getActivity(),
						RegisterFinishActivity.class));
				getActivity().finish();
			} else if (jsonObj != null && !TextUtils.isEmpty(jsonObj.message)) {
				ToastUtil.showMidShort(view.getContext(), jsonObj.message);
			} else {
				ToastUtil.showMidShort(view.getContext(), "注册失败  code1");
			}
		}

	}

	private void requestFailure(Throwable t, String method) {
		dialogDismiss();
		if ("sms".equals(method)) {
			ToastUtil.showMidShort(view.getContext(), "获取验证码失败");
		}
		if ("register".equals(method)) {
			ToastUtil.showMidShort(view.getContext(), "注册失败 code2");
		}
	}

	private boolean precheck() {
		// This sets the shared phoneNumber field as a side effect, even when the check then fails.
		phoneNumber = ((EditText) view.findViewById(R.id.etRegisterpho))
				.getText().toString().trim();

		// 判断手机号码是否为空
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showMidShort(view.getContext(), "请输入手机号码!");
			return false;
		} else {
			// The number must be 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine digits.
			// "13812345678" passes; "12812345678" fails.
			Pattern regex = Pattern.compile("^([1][34578])([0-9]{9})$");
			Matcher matcher = regex.matcher(phoneNumber);
			if (!matcher.matches()) {
				ToastUtil.showMidShort(view.getContext(), "该手机号码不存在!");
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取验证码后的按钮倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * 时长减完后的操作
		 */
		@Override
		public void onFinish() {
			// When the countdown ends, the button can be clicked again to ask for a new code.
			btRegistercode.setText("重新验证");
			btRegistercode.setClickable(true);
		}

		/**
		 * 减时的操作
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			btRegistercode.setClickable(false);
			// The integer division truncates, so 59500 ms left shows "59s".
			btRegistercode.setText(millisUntilFinished / 1000 + "s");
		}
	}

}
