/*
 * Shows the user's wallet amounts, fetched from /api.php/wallet, and links to the wallet history
 * and to the withdraw screen. onCreate binds the views before calling loadWallet, because the
 * success callback writes straight into the TextViews through showWalletData. The parsed
 * WalletBean is kept in a field so it can be passed to BalanceDrawActivity as an extra. That
 * screen is started for a result, and a RESULT_OK return reloads the wallet so the new amounts
 * appear. The head bar comes from this layout rather than the base class, and the status bar is
 * transparent with light icons.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.WalletBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView t_total_price;
    private TextView t_withdrawable_price;
    private TextView t_commission_price;
    private TextView t_frozen_price;
    private TextView t_withdrawn_price;
    private TextView t_wallet_list;
    private TextView t_withdraw;
    /**
     * Last wallet received. It is null until the first request succeeds, and that null is what the
     * withdraw screen gets if it is opened earlier.
     */
    private WalletBean walletBean;

    private void loadWallet() {
        // A loading dialog is shown while the request runs, and onRequestDone closes it.
        HttpUtil.get("/api.php/wallet", new JsonObjectCallback<WalletBean>(WalletBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(WalletBean walletBean) {
                // Stored before showWalletData runs, because that method reads the field and not
                // this parameter.
                MyWalletActivity.this.walletBean = walletBean;
                showWalletData();
            }
        });
    }

    private void setupHeadBar() {
        int textWhite = getResources().getColor(R.color.text_white);
        int status_bar_color = getResources().getColor(R.color.status_bar_color);
        HeadBar headBar = findViewById(R.id.head_bar);
        headBar.setTitleText("钱包");
        // The same status bar colour is used for all three background arguments, with white title
        // text.
        headBar.setTitleBarStyle(textWhite, status_bar_color, status_bar_color, status_bar_color, false);
        headBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrent();
            }
        });
    }

    private void bindViews() {
        t_total_price = findViewById(R.id.t_total_price);
        t_withdrawable_price = findViewById(R.id.t_withdrawable_price);
        t_commission_price = findViewById(R.id.t_commission_price);
        t_frozen_price = findViewById(R.id.t_frozen_price);
        t_withdrawn_price = findViewById(R.id.t_withdrawn_price);
        t_wallet_list = findViewById(R.id.t_wallet_list);
        t_withdraw = findViewById(R.id.t_withdraw);

        t_wallet_list.setOnClickListener(this);
        t_withdraw.setOnClickListener(this);
    }

    private void showWalletData() {
        // A null parse result leaves the figures already on screen unchanged.
        if (walletBean != null) {
            // Each amount is shown as received with a yuan sign in front; for example, a
            // total_price of 12.50 shows as ￥12.50.
            t_total_price.setText("￥" + walletBean.total_price);
            t_withdrawable_price.setText("￥" + walletBean.withdrawable_price);
            t_commission_price.setText("￥" + walletBean.commission_price);
            t_frozen_price.setText("￥" + walletBean.frozen_price);
            t_withdrawn_price.setText("￥" + walletBean.withdrawn_price);
        }
    }

    public void initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init();
    }

    @Override
    protected boolean hasHeadBar() {
        // False because the layout carries its own HeadBar, found and styled in setupHeadBar.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK triggers a reload; the request code is not checked, so any screen
        // returning OK refreshes the amounts.
        if (resultCode == RESULT_OK) {
            loadWallet();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == t_wallet_list) {
            startActivityOf(WalletListActivity.class);
        } else if (v == t_withdraw) {
            Intent intent = new Intent(this, BalanceDrawActivity.class);
            intent.putExtra("walletBean", walletBean);
            // Request code 100 is passed here, but onActivityResult reacts to RESULT_OK alone.
            startActivityForResultSafely(intent, 100);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initImmersionBar();
        setupHeadBar();
        bindViews();
        loadWallet();

    }
}
