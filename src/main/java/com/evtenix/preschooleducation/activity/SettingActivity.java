/*
 * Settings menu with three rows, each opening another screen. All three rows use this activity as
 * their click listener. onClick maps the clicked view, by identity, to a target activity class and
 * starts it through startActivityOf.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout accountSafetyItem;
    private LinearLayout faqItem;
    private LinearLayout aboutItem;

    private void initTitleBar() {
        getHeadBar().setTitleText("设置");
        getHeadBar().setLeftVisible(true);
    }

    private void initViews() {
        accountSafetyItem = findViewById(R.id.ll_account_safety);
        faqItem = findViewById(R.id.ll_faq);
        aboutItem = findViewById(R.id.ll_about);
        accountSafetyItem.setOnClickListener(this);
        faqItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Class targetClass;
        if (v == accountSafetyItem) {
            targetClass = AccountSafetyActivity.class;
        } else if (v == faqItem) {
            targetClass = FAQActivity.class;
        } else if (v == aboutItem) {
            targetClass = AboutActivity.class;
        } else {
            // Any view other than the three rows returns here, so startActivityOf is reached only
            // with a target assigned.
            return;
        }
        startActivityOf(targetClass);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up the rows.
        setContentView(R.layout.activity_setting);
        initTitleBar();
        initViews();
    }
}
