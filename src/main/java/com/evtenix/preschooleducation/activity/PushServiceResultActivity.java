/*
 * Shows the outcome after a service is published. When the "title" extra is not empty, it is shown
 * followed by "发布成功！". Each of the two buttons opens another screen and then closes this one: one
 * opens the publishing form again, the other opens ServiceManagerActivity.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;

/**
 * 发布结果
 */
public class PushServiceResultActivity extends BaseActivity {

    private TextView resultTitleText;
    private TextView btnBackToPush;
    private TextView btnToManager;

    private String serviceTitle;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_service_result);

        serviceTitle = getIntent().getStringExtra("title");
        initHeadBar();
        initViews();
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("发布结果");
        getHeadBar().setShadowVisible(true);
    }

    private void initViews() {
        resultTitleText = findViewById(R.id.tvResultTitle);
        btnBackToPush = findViewById(R.id.txtBackToPush);
        btnToManager = findViewById(R.id.txtToManager);
        // With an empty or missing title, the text from the layout stays as it is.
        if (!TextUtils.isEmpty(serviceTitle)) {
            resultTitleText.setText(serviceTitle + "发布成功！");
        }

        btnBackToPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without an "id" extra, so the form opens in new-service mode with its
                // drafts cleared.
                startActivityOf(PushServiceFirstActivity.class);
                finishCurrent();
            }
        });

        btnToManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(ServiceManagerActivity.class);
                finishCurrent();
            }
        });
    }
}
