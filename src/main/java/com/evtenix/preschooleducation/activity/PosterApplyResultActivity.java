/*
 * Shows the outcome of a poster application payment, chosen by the "WxPayResult" extra. Only the
 * exact string "success" gives the success icon and text and shows the tip layout. Any other
 * value, including a missing extra, shows the failure state. The head-bar back arrow, the back
 * button and system back all open PosterManagerActivity and finish this screen, while the record
 * button opens MyPosterApplyRecordActivity instead.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;

public class PosterApplyResultActivity extends BaseActivity {

    /**
     * Null when the extra is absent, which falls into the failure branch.
     */
    private String wxPayResult;

    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView statusMessage;
    private LinearLayout tipLayout;
    private TextView backButton;
    private TextView viewRecordButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_poster_apply_result);
        wxPayResult = getIntent().getStringExtra("WxPayResult");
        initTitle();
        initViews();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        getHeadBar().setTitleText("申请海报");
        // Routes the head-bar arrow through onBackPressed, so it behaves the same as system back.
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        statusIcon = findViewById(R.id.user_status_image_view);
        statusTitle = findViewById(R.id.user_state);
        statusMessage = findViewById(R.id.information);

        tipLayout = findViewById(R.id.tip_layout);
        backButton = findViewById(R.id.back_poster);
        viewRecordButton = findViewById(R.id.poster_apply_record);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Finishes after starting the record list, so going back from the records does not return
        // to this result screen.
        viewRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(MyPosterApplyRecordActivity.class);
                finishCurrent();
            }
        });

        // TextUtils.equals accepts null, so a missing extra compares unequal without throwing.
        if (TextUtils.equals("success", wxPayResult)) {
            statusIcon.setImageResource(R.drawable.ic_wx_pay_success);
            statusTitle.setText("申请成功");
            statusMessage.setText("请等待平台回复");
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setImageResource(R.drawable.ic_wx_pay_failed);
            statusTitle.setText("申请失败");
            statusMessage.setText("请查询网络状态，确认订单并重新支付");
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the poster manager and finishes this activity before the default back handling
        // runs, so back never just returns to the previous screen.
        navigateToPosterManager();
        super.onBackPressed();
    }

    /**
     * Shared by every exit path except the record button.
     */
    private void navigateToPosterManager() {
        startActivityOf(PosterManagerActivity.class);
        finishCurrent();
    }
}
