/*
 * Shows the detail of a wallet entry tied to an order. onCreate reads the record id from the
 * intent, and initViews binds six text views and requests the record. The parsed response fills in
 * the price, title, statement number, order number, name and time.
 */
package com.evtenix.preschooleducation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.WalletDetailBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;

public class WalletDetailOrderTypeActivity extends BaseActivity {
    private TextView priceText;
    private TextView titleText;
    private TextView numberText;
    private TextView orderSnText;
    private TextView nameText;
    private TextView timeText;
    private String id;

    private void loadDetail() {
        // Uses the same endpoint as the withdrawal detail screen; ":id" is replaced, so id "7"
        // requests "/api.php/statement/7".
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
                // Nothing is bound for a null result, so the text views stay as the layout defines
                // them.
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
        priceText = (TextView) findViewById(R.id.priceText);
        titleText = (TextView) findViewById(R.id.titleText);
        numberText = (TextView) findViewById(R.id.numberText);
        orderSnText = (TextView) findViewById(R.id.orderSnText);
        nameText = (TextView) findViewById(R.id.nameText);
        timeText = (TextView) findViewById(R.id.timeText);
        // Started only after all six views are assigned, since bindData writes to each of them
        // when the response arrives.
        loadDetail();
    }

    private void bindData(WalletDetailBean bean) {
        // A price that contains a hyphen is shown as an outgoing amount with every hyphen removed,
        // e.g. "-8" becomes "-¥8" in dark grey; otherwise "8" becomes "+¥8" in red.
        if (bean.statement_price.contains("-")) {
            priceText.setText("-¥" + bean.statement_price.replace("-", ""));
            priceText.setTextColor(Color.parseColor("#333333"));
        } else {
            priceText.setText("+¥" + bean.statement_price);
            priceText.setTextColor(Color.parseColor("#F34B4D"));
        }
        titleText.setText(bean.title);
        numberText.setText(bean.statement_number);
        orderSnText.setText(bean.order_sn);
        nameText.setText(bean.statement_name);
        timeText.setText(bean.create_time);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail_order_type);
        // Must be read before initViews, which starts the request built from this id.
        id = getIntent().getStringExtra("id");
        initTitle();
        initViews();
    }
}
