/*
 * Shows the account settings screen: it displays the account from the application's stored user
 * info, opens phone verification for a result, and starts login from the logout button. Request
 * code 300 links the launch in onClick to onActivityResult, which rereads the user info and
 * refreshes the account text only when that request returns RESULT_OK.
 */
package com.evtenix.preschooleducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.UserInfoBean;

public class AccountSafetyActivity extends BaseActivity implements View.OnClickListener {


    private TextView accountText;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private AppCompatButton logoutButton;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safety);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        getHeadBar().setTitleText("设置");
        getHeadBar().setLeftVisible(true);
    }

    private void initViews() {
        accountLayout = findViewById(R.id.account_layout);
        passwordLayout = findViewById(R.id.password_layout);
        accountText = findViewById(R.id.account_text);
        logoutButton = findViewById(R.id.logout_button);

        accountLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Reads the account from the application singleton, so getUserInfo must return a non-null
        // bean here.
        UserInfoBean userInfoBean = BaseApplication.getInstance().getUserInfo();
        accountText.setText(userInfoBean.account);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled verification or a result for another request code
        // leaves the shown account unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            UserInfoBean userInfoBean = BaseApplication.getInstance().getUserInfo();
            accountText.setText(userInfoBean.account);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == accountLayout) {
            // 300 must match the code checked in onActivityResult, or the account text is not
            // refreshed afterwards.
            startActivityOfForResult(VerifyPhoneActivity.class, 300);
        } else if (view == passwordLayout) {

        } else if (view == logoutButton) {
            // Logout hands off to AppManager.startLogin with this activity and the value 1.
            AppManager.startLogin(this, 1);
        }

    }
}
