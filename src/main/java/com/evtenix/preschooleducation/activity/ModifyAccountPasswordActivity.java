/*
 * Lets the user change the account name and password. Both fields are trimmed and must be
 * non-empty; they are then sent in one PUT request. In handleData the cached user info takes the
 * new account, RESULT_OK is set and the screen closes, while the shared loading dialog is shown at
 * request start and closed when the request is done.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ModifyAccountPasswordActivity extends BaseActivity {
    private AppCompatEditText accountInput;
    private AppCompatEditText passwordInput;
    private AppCompatButton confirmButton;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_account_password_activity);

        setupTitle();
        initViews();
    }

    /**
     * 设置标题
     */
    private void setupTitle() {
        getHeadBar().setTitleText("更改账号密码");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        accountInput = findViewById(R.id.input_account);
        passwordInput = findViewById(R.id.input_password);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    /**
     * 提交账号密码到服务器
     */
    private void submitPassword() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Trimming happens before the check, so input of only spaces counts as empty, and
        // surrounding spaces are never sent, for the password as well as the account.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("account", account);
        paramsMap.put("password", password);
        // The PUT goes to the password endpoint with the account and password as map entries;
        // handleData does not read the response body.
        HttpUtil.putMap("/api.php/password", paramsMap, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String jsonStr) {
                ToastUtil.showToast("修改成功");
                // Only the account is written to the cached user info; the password is not kept
                // there.
                BaseApplication.getInstance().getUserInfo().account = account;
                setResult(RESULT_OK);
                finishCurrent();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }
}
