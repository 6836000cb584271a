/*
 * Shows the about screen: onCreate sets the head bar title and back button, binds the views,
 * writes the version name and then fetches the about data, whose title and icon fill the title
 * text and logo. One listener, the activity itself, tells the four rows apart by view identity:
 * one shows a toast, one opens the feedback screen, and two open WebViewActivity with "url" and
 * "title" extras.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.AboutBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView logoView;
    private TextView versionText;
    private LinearLayout checkUpdateLayout;//检查更新
    private LinearLayout feedbackLayout;//意见反馈
    private LinearLayout agreementLayout;//注册协议
    private LinearLayout privacyLayout;//隐私政策

    /**
     * Fills title and logo from the server response; onSuccessParsed expects a non-null bean.
     */
    private void loadAboutInfo() {
        // The class argument sets the type handed to onSuccessParsed; the start and done hooks do
        // nothing here.
        HttpUtil.get("/api.php/api/aboutUs", new JsonObjectCallback<AboutBean>(AboutBean.class) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestDone() {

            }

            @Override
            public void onSuccessParsed(AboutBean data) {
                titleText.setText(data.title);
                // Logo corners are 12 dp with no margin; loadRoundedImageDp converts both to
                // pixels and prefixes the CDN address when icon is a relative path.
                ViewHolder.loadRoundedImageDp(AboutActivity.this, logoView, data.icon, 12, 0);
            }
        });
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        getHeadBar().setTitleText("关于");
        getHeadBar().setLeftVisible(true);
    }

    private void initViews() {
        logoView = findViewById(R.id.logo_view);
        titleText = findViewById(R.id.title_text);
        versionText = findViewById(R.id.version_text);
        checkUpdateLayout = findViewById(R.id.check_update_layout);
        feedbackLayout = findViewById(R.id.feedback_layout);
        agreementLayout = findViewById(R.id.agreement_layout);
        privacyLayout = findViewById(R.id.privacy_layout);

        checkUpdateLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

        agreementLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        // For example, a version name of 1.2.0 is shown as V1.2.0.
        versionText.setText("V" + BaseApplication.getInstance().getVersionName());
        // Runs after every view is bound, since the callback writes to titleText and logoView.
        loadAboutInfo();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        String title;
        // Views are matched by reference against the stored fields, so a click from any other view
        // matches no branch.
        if (view == checkUpdateLayout) {
            // Only a fixed toast is shown; no request is made.
            ToastUtil.showToast("暂无可更新版本");
        } else if (view == feedbackLayout) {
            //意见反馈
            startActivityOf(FeedbackActivity.class);
        } else if (view == agreementLayout) {
            title = "注册协议";
            // Both web rows build the same intent and differ only in the url and title extras.
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://api.sample.example/static/termsofuse.html");
            intent.putExtra("title", title);
            startActivitySafely(intent);
        } else if (view == privacyLayout) {
            title = "隐私政策";
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://api.sample.example/static/privacypolicy.html");
            intent.putExtra("title", title);
            startActivitySafely(intent);
        }
    }
}
