/*
 * Shows the detail of a wallet withdrawal record. onCreate reads the record id from the intent.
 * initViews binds the views, hides the status, tip, fee title and both progress sections, then
 * requests the record by id. bindData fills the fields from the parsed response and reveals the
 * sections that match its status. Until a non-null response is parsed, the hidden parts stay
 * hidden.
 */
package com.evtenix.preschooleducation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.WalletDetailBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;

public class WalletDetailDrawTypeActivity extends BaseActivity {
    private View statusBackground;
    private View pendingIndicator;
    private View resultIndicator;
    private LinearLayout pendingLayout;
    private LinearLayout resultLayout;
    private TextView createTimeText;
    private TextView statusText;
    private TextView tipText;
    private TextView feeTitleText;
    private TextView priceText;
    private TextView handlingFeeText;
    private TextView bankText;
    private TextView numberText;
    private String id;

    private void loadDetail() {
        // The ":id" placeholder is replaced with the record id, so id "42" requests
        // "/api.php/statement/42".
        HttpUtil.get("/api.php/statement/:id".replace(":id", id), new JsonObjectCallback<WalletDetailBean>(WalletDetailBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(WalletDetailBean data) {
                // A null parse result leaves the screen in the all-hidden state that initViews set
                // up.
                if (data != null) {
                    bindData(data);
                }
            }
        });
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        getHeadBar().setTitleText("详情");
        getHeadBar().setShadowVisible(true);
    }

    private void initViews() {
        statusBackground = findViewById(R.id.statusBackground);
        pendingIndicator = findViewById(R.id.pendingCircle);
        resultIndicator = findViewById(R.id.resultCircle);
        pendingLayout = (LinearLayout) findViewById(R.id.pendingLayout);
        resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
        createTimeText = (TextView) findViewById(R.id.createTime);
        statusText = (TextView) findViewById(R.id.status);
        tipText = (TextView) findViewById(R.id.tip);
        feeTitleText = (TextView) findViewById(R.id.feeTitle);
        priceText = (TextView) findViewById(R.id.feePrice);
        handlingFeeText = (TextView) findViewById(R.id.handlingFee);
        bankText = (TextView) findViewById(R.id.bank);
        numberText = (TextView) findViewById(R.id.numberText);
        // Everything that depends on status starts hidden, so nothing shows before the response
        // arrives; bindData turns back on only what fits the status.
        pendingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        feeTitleText.setVisibility(View.GONE);
        // Called last, after every view field is assigned, because the response callback writes
        // into those fields.
        loadDetail();
    }

    private void bindData(WalletDetailBean bean) {
        // Any hyphen marks an outgoing amount. All hyphens are stripped and the sign is put back
        // before the currency symbol, so "-12.50" becomes "-¥12.50" in dark grey, while "12.50"
        // becomes "+¥12.50" in red.
        if (bean.statement_price.contains("-")) {
            priceText.setText("-¥" + bean.statement_price.replace("-", ""));
            priceText.setTextColor(Color.parseColor("#333333"));
        } else {
            priceText.setText("+¥" + bean.statement_price);
            priceText.setTextColor(Color.parseColor("#F34B4D"));
        }
        createTimeText.setText(bean.create_time);
        handlingFeeText.setText("¥" + bean.handling_fee);
        // Bank name and number are joined as the name followed by the number in parentheses, e.g.
        // "Bank (1234)".
        bankText.setText(bean.bank_name + " (" + bean.bank_number + ")");
        numberText.setText(bean.statement_number);
        // Status "0" is under review, "1" succeeded, "2" failed
        if (bean.status != null && !TextUtils.isEmpty(bean.status)) {
            // Status "0" shows the pending section and the tip and marks the pending circle. A
            // status other than "0", "1" or "2" leaves every status view hidden.
            if (TextUtils.equals("0", bean.status)) {
                statusText.setText("审核中");
                tipText.setText("预计3个工作日内到账");
                pendingLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                statusBackground.setBackgroundResource(R.drawable.dash_line_dark_green);
                pendingIndicator.setBackgroundResource(R.drawable.circle_full_3f9788);
            } else if (TextUtils.equals("1", bean.status)) {
                statusText.setText("成功");
                statusText.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                feeTitleText.setVisibility(View.VISIBLE);
                statusBackground.setBackgroundResource(R.drawable.dash_line_dark_green);
                resultIndicator.setBackgroundResource(R.drawable.circle_full_3f9788);
            } else if (TextUtils.equals("2", bean.status)) {
                statusText.setText("失败");
                statusText.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                feeTitleText.setVisibility(View.VISIBLE);
                statusBackground.setBackgroundResource(R.drawable.dash_line_dark_green);
                resultIndicator.setBackgroundResource(R.drawable.circle_full_3f9788);
            }
        } else {
            // A null or empty status clears the status text, which initViews has already hidden.
            statusText.setText("");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail_draw_type);
        // Read before initViews, since initViews starts the request that builds its URL from this
        // id.
        id = getIntent().getStringExtra("id");
        initTitle();
        initViews();
    }
}
