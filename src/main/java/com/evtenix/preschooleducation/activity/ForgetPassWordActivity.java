/*
 * Resets a password with an SMS code. The get-code tap checks the phone number and posts it to the
 * SMS endpoint; on success it starts a countdown tied to the get-code view. The submit tap checks
 * the phone number, the code and the new password, then posts them to the reset endpoint and
 * closes the screen on success. The timer is cancelled in onDestroy.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.LoginInfo;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.CodeCountDownTimer;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.util.ValidateUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.util.HashMap;

// 忘记密码
public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {

	private AppCompatEditText phoneEditText;
	private AppCompatEditText smsCodeEditText;
	private AppCompatEditText passwordEditText;
	private TextView getCodeView;
	private Button submitButton;
	private CodeCountDownTimer countDownTimer;
	private String phone, smsCode, password;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initHeadBar();
		initViews();
	}

	private void initHeadBar(){
		HeadBar headBar = getHeadBar();
		headBar.setLeftVisible(true);
		headBar.setShadowVisible(false);
		headBar.setTitleText("重置密码");
	}

	private void initViews(){
		phoneEditText = (AppCompatEditText) findViewById(R.id.phone_edit_text);
		smsCodeEditText = (AppCompatEditText) findViewById(R.id.sms_code_edit_text);
		passwordEditText = (AppCompatEditText) findViewById(R.id.password_edit_text);
		getCodeView = (TextView) findViewById(R.id.get_code_btn);
		submitButton = (Button) findViewById(R.id.btn_confirm);

		getCodeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Set up with 60,000 ms in total and 1,000 ms between ticks, which gives sixty ticks, and
		// bound to the get-code view.
		countDownTimer = new CodeCountDownTimer(60 * 1000L, 1000L, getCodeView);
	}

	@Override
	protected boolean hasHeadBar() {
		return true;
	}

	// 获取验证码
	private void requestSmsCode(){
		phone = phoneEditText.getText().toString().trim();
		// The length must be exactly 11 before ValidateUtil checks the format; either failure
		// shows a toast and sends nothing.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			ToastUtil.showToast("请输入11位手机号");
			return;
		}
		if (!ValidateUtil.isPhoneNumber(phone)) {
			ToastUtil.showToast("请输入正确的手机号格式");
			return;
		}
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("mobile", phone);

		HttpUtil.postMap("/api.php/sendSms", maps, new NetCallback() {
			@Override
			public void onRequestStart() {
				showDialog();
			}

			@Override
			public void handleData(String result) {
				ToastUtil.showToast("短信发送成功");
				// The countdown starts only after a successful response, so a failed send does not
				// start it.
				countDownTimer.start();
			}

			@Override
			public void onRequestDone() {
				closeMyDialog();
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == getCodeView) {
            requestSmsCode();
		} else if (v == submitButton) {
			// All three fields are read again on each tap, so edits made after requesting the code
			// are used, and the phone checks repeat those in requestSmsCode.
			phone = phoneEditText.getText().toString().trim();
			smsCode = smsCodeEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || phone.length() != 11) {
				ToastUtil.showToast("请输入11位手机号");
				return;
			}
			if (!ValidateUtil.isPhoneNumber(phone)) {
				ToastUtil.showToast("请输入正确的手机号格式");
				return;
			}
			if (TextUtils.isEmpty(smsCode)){
				ToastUtil.showToast("请输入验证码");
				return;
			}
			if (TextUtils.isEmpty(password)){
				ToastUtil.showToast("请输入密码");
				return;
			}
			resetPassword(phone,password, smsCode);
		}
	}

	// 重置密码
	private void resetPassword(String phone,String password,String smsCode) {
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("mobile", phone);
		maps.put("password", password);
		maps.put("sms_code", smsCode);
		// The response is parsed as LoginInfo, but only success matters; the parsed value is not
		// used.
		HttpUtil.postMap("/api.php/resetPwd", maps, new JsonObjectCallback<LoginInfo>(LoginInfo.class) {
			@Override
			public void onRequestStart() {
				showDialog();
			}

			@Override
			public void onSuccessParsed(LoginInfo result) {
				ToastUtil.showToast("修改成功");
				finishCurrent();
			}

			@Override
			public void onRequestDone() {
				closeMyDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the countdown's ticks once the activity is being destroyed.
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
