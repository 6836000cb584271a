/*
 * Runs the balance withdrawal screen. It reads a wallet from the launching intent and the user
 * from the application, then shows the withdrawable balance and the masked phone number. It
 * fetches the user's bank cards and preselects the first one, and the card can be changed through
 * BankManagerActivity with request 300. The user asks for an SMS code, which starts a 60-second
 * countdown, and then posts a withdrawal. selectedBank is written by loadBanks and
 * onActivityResult, and read by showSelectedBank and withdraw. A successful withdrawal sets
 * RESULT_OK and closes the screen.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.BankListBean;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.bean.WalletBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.CodeCountDownTimer;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.util.ValidateUtil;

import java.util.HashMap;
import java.util.List;

public class BalanceDrawActivity extends BaseActivity implements View.OnClickListener {


    private TextView allButton;
    private TextView feeText;
    private TextView phoneText;
    private AppCompatEditText smsCodeEdit;
    private TextView sendCodeText;
    private TextView withdrawButton;
    /**
     * Null when the caller gave no "walletBean" extra; then no balance or fee text is shown, "all"
     * does nothing and the upper-limit check in withdraw is skipped.
     */
    private WalletBean wallet;
    private AppCompatEditText amountEdit;
    private UserInfoBean userInfo;
    /**
     * Null means no card, which makes withdraw stop with a toast before any request.
     */
    private BankListBean selectedBank;


    /**
     * A new timer is built on each sendSms call; onDestroy cancels the one held here.
     */
    private CodeCountDownTimer smsTimer;

    private LinearLayout bankLayout;
    private TextView bankText;
    private TextView balanceText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_draw);
        wallet = (WalletBean) getIntent().getSerializableExtra("walletBean");
        // userInfo is dereferenced without a check in showBalance and sendSms, so the application
        // must already hold a user when this screen opens.
        userInfo = BaseApplication.getInstance().getUserInfo();
        initTitle();
        initViews();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }


    private void initTitle() {
        getHeadBar().setTitleText("余额提现");
        getHeadBar().setShadowVisible(true);
    }


    private void initViews() {
        bankLayout = findViewById(R.id.ll_bank);
        bankText = findViewById(R.id.txv_bank);
        amountEdit = findViewById(R.id.edt_amount);
        balanceText = findViewById(R.id.txv_amount);
        allButton = findViewById(R.id.txv_all);
        feeText = findViewById(R.id.txv_fee_tip);
        phoneText = findViewById(R.id.txv_mobile);
        smsCodeEdit = findViewById(R.id.edt_code);
        sendCodeText = findViewById(R.id.txv_send_code);
        withdrawButton = findViewById(R.id.btn_draw);
        bankLayout.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        allButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);

        // Views must be bound before these calls; the bank label shows the prompt until the card
        // request finishes.
        showBalance();
        loadBanks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; 300 is the request code used when opening the card
        // picker in onClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300: {
                    if (data != null) {
                        // "selectBank" is the key BankManagerActivity uses when a card is tapped
                        // in select mode.
                        selectedBank = (BankListBean) data.getSerializableExtra("selectBank");
                        showSelectedBank();
                    }
                }
                break;
            }
        }
    }

    private void loadBanks() {
        HttpUtil.get("/api.php/bank", new JsonListCallback<BankListBean>(BankListBean.class, true, false) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(List<BankListBean> dataList) {
                // A null or empty list leaves selectedBank as it was, which on first load is null,
                // so the label shows the prompt.
                if (dataList != null && dataList.size() > 0) {
                    selectedBank = dataList.get(0);
                }
                showSelectedBank();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorMsg) {
                super.onErrorHandled(errorCode, errorMsg);
                // The label is refreshed on error too, so it reflects the current selectedBank
                // rather than whatever the layout held.
                showSelectedBank();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Identity checks against the views bound in initViews pick the action.
        if (v == bankLayout) {
            Intent intent = new Intent(BalanceDrawActivity.this, BankManagerActivity.class);
            // Passing true puts BankManagerActivity in select mode, where tapping a card returns
            // it here.
            intent.putExtra("isClickBack", true);
            startActivityForResultSafely(intent, 300);
        } else if (v == sendCodeText) {
            sendSms();
        } else if (v == allButton) {
            if (wallet != null) {
                // The balance string is copied verbatim into the amount box, so withdraw later
                // parses exactly this text.
                amountEdit.setText(wallet.withdrawable_price);
                amountEdit.clearFocus();
                DensityUtil.hideKeyboard(amountEdit, this);
            }
        } else if (v == withdrawButton) {
            withdraw();
        }
    }


    private void sendSms() {
        // 60000 ms total ticking every 1000 ms on sendCodeText; the timer is started only in
        // handleData, so a failed send leaves the button usable.
        smsTimer = new CodeCountDownTimer(60000L, 1000L, sendCodeText);
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", userInfo.mobile);
        HttpUtil.postMap("/api.php/sendSms", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String responseStr) {
                ToastUtil.showToast("短信发送成功");
                smsTimer.start();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops countdown ticks from updating the view after the activity is gone.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Checks run in order: card chosen, code entered, amount above 0, then amount not above the
     * withdrawable balance (only when the wallet is known). Each failure toasts and returns
     * without a request. For example, a balance of "100.00" with an amount of "100.01" is
     * rejected. Non-numeric amount or balance text throws NumberFormatException, which is caught
     * below, so nothing is sent and a toast asks for a valid amount.
     */
    private void withdraw() {
        try {
            String smsCode = smsCodeEdit.getText().toString().trim();
            String amount = amountEdit.getText().toString().trim();
            if (selectedBank == null) {
                ToastUtil.showToast("请选择提现银行卡");
                return;
            } else if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showToast("请输入验证码");
                return;
            } else if (TextUtils.isEmpty(amount) || Double.parseDouble(amount) <= 0) {
                ToastUtil.showToast("提现金额不能为0");
                return;
            } else if (wallet != null) {
                if (Double.parseDouble(amount) > Double.parseDouble(wallet.withdrawable_price)) {
                    ToastUtil.showToast("提现金额不足,请重新输入");
                    return;
                }
            }
            HashMap<String, Object> params = new HashMap<>();
            // The trimmed text the user typed is sent, not the parsed double used for the checks.
            params.put("statement_price", amount);
            params.put("sms_code", smsCode);
            params.put("bank_id", selectedBank.id);
            HttpUtil.postMap("/api.php/withdrawal", params, new NetCallback() {
                @Override
                public void onRequestStart() {
                    showDialog();
                }

                @Override
                public void handleData(String responseStr) {
                    ToastUtil.showToast("提交成功");
                    // RESULT_OK tells the caller that a withdrawal was submitted.
                    setResult(RESULT_OK);
                    finishCurrent();
                }

                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.showToast("请输入正确的提现金额");
        }

    }

    private void showSelectedBank() {
        // The length check keeps substring from getting a negative start; for example,
        // "6222021234" gives "1234" and the label "bank_name (尾号1234)".
        if (selectedBank == null
                || TextUtils.isEmpty(selectedBank.bank_number)
                || selectedBank.bank_number.length() < 4) {
            bankText.setText("请选择银行卡");
        } else {
            String cardNo = selectedBank.bank_number;
            cardNo = cardNo.substring(cardNo.length() - 4);
            bankText.setText(selectedBank.bank_name + " (尾号" + cardNo + ")");
        }
    }

    private void showBalance() {
        if (wallet != null) {
            balanceText.setText("可提余额 " + wallet.withdrawable_price + "元");
            // The fee line appears only alongside a known balance.
            feeText.setText("收取服务费2元/笔");
        }
        // The phone line is filled even when the wallet is null.
        phoneText.setText(ValidateUtil.maskPhone(userInfo.mobile));
    }
}
