/*
 * Sign-in screen: the login button first checks the agreement box, then non-empty trimmed phone
 * and password, and posts them as account and password to the login endpoint. On success the
 * returned user info and token go into the application singleton, the user id is set as the push
 * alias, and MainActivity replaces this screen. The other links open the password-reset screen, or
 * the terms and privacy pages in WebViewActivity.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import cn.jpush.android.api.JPushInterface;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.LoginInfo;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatEditText phoneInput, passwordInput;
    private AppCompatButton loginButton;
    private TextView forgotPasswordView;

    private TextView userAgreementView;
    private TextView privacyPolicyView;

    private AppCompatCheckBox agreeCheckBox;

    /**
     * Hold the last submitted values after trimming.
     */
    private String phone, password;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        HeadBar headBar = getHeadBar();
        // No back button in the head bar; with swipe-back also disabled below, the screen is left
        // through a successful login or the system back key.
        headBar.setLeftVisible(false);
        headBar.setShadowVisible(false);
        headBar.setTitleText("登陆");
    }

    private void initViews() {
        phoneInput = (AppCompatEditText) findViewById(R.id.edt_input_phone);
        passwordInput = (AppCompatEditText) findViewById(R.id.edt_password);
        loginButton = (AppCompatButton) findViewById(R.id.btn_login);
        forgotPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        userAgreementView = (TextView) findViewById(R.id.tv_user_agreement);
        privacyPolicyView = (TextView) findViewById(R.id.tv_privacy_policy);
        agreeCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_agree_register);
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
    }

    private void submitLogin() {
        // Trimming makes whitespace-only input count as empty, so it is rejected with a toast
        // before any request is sent.
        phone = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入登陆账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        login(phone, password);
    }

    private void login(String account, String pwd) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", pwd);
        JsonObjectCallback<LoginInfo> callback = new JsonObjectCallback<LoginInfo>(LoginInfo.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(LoginInfo bean) {
                // The second argument is JPush's sequence number, returned in its alias callback;
                // the alias ties push messages to this user id.
                JPushInterface.setAlias(currentActivity, 16, bean.userinfo.id);
                BaseApplication.getInstance().setUserInfo(bean.userinfo);
                // Token and user info are stored before MainActivity starts, and finishCurrent
                // removes the login screen from the back stack.
                BaseApplication.getInstance().setLoginToken(bean.tokeninfo.token);
                startActivityOf(MainActivity.class);
                finishCurrent();
            }
        };
        HttpUtil.postMap("/api.php/login", map, callback);
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // The agreement check comes first, so input validation and the request run only once
            // the box is ticked.
            if (agreeCheckBox.isChecked()) {
                submitLogin();
            } else {
                ToastUtil.showToast("请阅读并同意用户协议和隐私政策");
            }
        } else if (view == forgotPasswordView) {
            startActivityOf(ForgetPassWordActivity.class);
        } else if (view == userAgreementView) {
            // Both pages open in WebViewActivity, which receives the page address and title as the
            // "url" and "title" extras.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://api.service.example/static/termsofuse.html");
            intent.putExtra("title", "注册协议");
            startActivitySafely(intent);
        } else if (view == privacyPolicyView) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://api.service.example/static/privacypolicy.html");
            intent.putExtra("title", "隐私政策");
            startActivitySafely(intent);
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
