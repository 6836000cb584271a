/*
 * Confirms the signed-in user's phone with an SMS code before letting them change account
 * credentials. onCreate takes the mobile number from the application-wide user info, and the
 * screen shows it masked. The send button posts the mobile to the SMS endpoint and starts a
 * 60-second countdown on success. The submit button posts the mobile and the entered code to the
 * check endpoint. A successful check opens the password change screen for a result, and a
 * RESULT_OK from it is passed back to this screen's caller before this screen closes.
 */
package com.evtenix.preschooleducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.CodeCountDownTimer;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.util.ValidateUtil;

import java.util.HashMap;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneText;
    private AppCompatEditText codeInput;
    private TextView sendCodeButton;
    private AppCompatButton submitButton;
    private UserInfoBean userInfo;
    /**
     * A new timer is created on every send tap. onDestroy cancels the current one so it does not
     * keep running after the screen closes.
     */
    private CodeCountDownTimer countDownTimer;

    private void sendSmsCode() {
        // Runs 60 000 ms in total with 1 000 ms ticks, which gives 60 ticks. The timer is built
        // here but only started once the server accepts the request.
        countDownTimer = new CodeCountDownTimer(1000 * 60, 1000, sendCodeButton);
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", userInfo.mobile);
        HttpUtil.postMap("/api.php/sendSms", map, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("短信发送成功");
                countDownTimer.start();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        getHeadBar().setTitleText("更改账号密码");
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.phoneText);
        codeInput = (AppCompatEditText) findViewById(R.id.codeInput);
        sendCodeButton = (TextView) findViewById(R.id.getCodeTv);
        submitButton = (AppCompatButton) findViewById(R.id.nextButton);
        phoneText.setText(ValidateUtil.maskPhone(userInfo.mobile));
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void submitCode() {
        // Whitespace is trimmed first, so an input of only spaces counts as empty and no request
        // is sent.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("请输入验证码");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", userInfo.mobile);
        map.put("code", code);
        HttpUtil.postMap("/api.php/smsCheck", map, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                // onActivityResult does not check request code 120, so any RESULT_OK that comes
                // back is treated as the password change finishing.
                startActivityOfForResult(ModifyAccountPasswordActivity.class, 120);
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user backing out, leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finishCurrent();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            sendSmsCode();
        } else if (v == submitButton) {
            submitCode();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        // Must run before initViews, which reads userInfo.mobile to fill the masked phone text.
        userInfo = BaseApplication.getInstance().getUserInfo();
        initTitle();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
