/*
 * Collects bank card details and sends them to the server, gated by an SMS code. Tapping the bank
 * name field looks the bank up by card number and shows the result in a bottom picker; choosing it
 * fills the field. The send-code link posts the mobile number and starts a 60-second countdown on
 * success. Submitting first checks the SMS code with the server, and only when that check succeeds
 * are the card details validated and posted. bankList is shared between the lookup and the picker,
 * and the countdown timer lives until onDestroy cancels it.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.BankNameBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.CodeCountDownTimer;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.util.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AddBankActivity extends BaseActivity {
    private AppCompatEditText etBankNumber;
    private AppCompatEditText etBankName;
    private AppCompatEditText etRealName;
    private AppCompatEditText etIdCard;
    private AppCompatEditText etMobile;
    private AppCompatEditText etVerifyCode;
    private TextView tvSendCode;
    private CodeCountDownTimer timer;
    private AppCompatButton btnSubmit;
    private ImageView ivClearBankName;
    /**
     * Backing list for the picker; each lookup replaces its contents, so it holds at most one
     * bank.
     */
    private ArrayList<BankNameBean> bankList = new ArrayList<>();
    private OptionsPickerView<BankNameBean> pickerView;
    /**
     * Set only from the picker selection; the value actually submitted is read from etBankName's
     * text.
     */
    private String selectedBankName="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        initTitleBar();
        initViews();
        initBankPicker();
    }

    /**
     * 发送短信验证码的方法
     */
    private void sendSmsCode() {
        // 6 * 10 * 1000 = 60000 ms total with a 1000 ms tick, counting down on tvSendCode; it is
        // built on every tap but only started once the server accepts the request.
        timer = new CodeCountDownTimer(6 * 10 * 1000, 1000, tvSendCode);
        String mobile = etMobile.getText().toString().trim();
        // The length check runs before the format check, so a 10-digit entry such as "1380013800"
        // stops here with the length message.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            ToastUtil.showToast("请输入11位手机号");
            return;
        }
        if (!ValidateUtil.isPhoneNumber(mobile)) {
            ToastUtil.showToast("请输入正确的手机号格式");
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("mobile", mobile);
        // The loading dialog opens when the request starts and closes when it finishes; the
        // countdown starts only in the data handler.
        HttpUtil.postMap("/api.php/sendSms", paramsMap, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("短信发送成功");
                timer.start();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });

    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        getHeadBar().setTitleText("添加银行卡");
        getHeadBar().setLeftVisible(true);
    }

    /**
     * 初始化银行选择器
     */
    private void initBankPicker() {
        // options1 is the selected row index into bankList; the empty-list guard keeps a confirm
        // on an empty picker from indexing into nothing.
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            if(!bankList.isEmpty()){
                selectedBankName = bankList.get(options1).bank_name;
                etBankName.setText(selectedBankName);
                ivClearBankName.setVisibility(View.VISIBLE);
            }
        });
        pickerBuilder.setItemVisibleCount(7);
        pickerBuilder.setContentTextSize(16);
        pickerBuilder.isAlphaGradient(true);
        pickerBuilder.setLineSpacingMultiplier(1.8f);
        // Custom picker layout: Done calls returnData, which fires the selection callback above,
        // then dismisses; Cancel only dismisses and leaves the field unchanged.
        pickerBuilder.setLayoutRes(R.layout.dialog_picker_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView done = (TextView) v.findViewById(R.id.tv_done);
                TextView title = (TextView) v.findViewById(R.id.tv_title);
                TextView cancel = (TextView) v.findViewById(R.id.tv_cancel);
                title.setText("选择银行");
                cancel.setVisibility(View.VISIBLE);
                cancel.setText("取消");

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerView.returnData();
                        pickerView.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerView.dismiss();
                    }
                });
            }
        });

        pickerBuilder.isDialog(false);
        pickerView = pickerBuilder.build();

        // Starts with an empty list; queryBankName fills it and calls setPicker again before
        // showing.
        pickerView.setPicker(bankList);
    }
    /**
     * 初始化视图控件
     */
    private void initViews() {
        etBankNumber = findViewById(R.id.et_bank_number);
        etBankName = findViewById(R.id.et_bank_name);
        etRealName = findViewById(R.id.et_real_name);
        etIdCard = findViewById(R.id.et_id_card);
        etMobile = findViewById(R.id.et_mobile);
        etVerifyCode = findViewById(R.id.et_verify_code);
        tvSendCode = findViewById(R.id.tv_send_code);
        btnSubmit = findViewById(R.id.btn_submit);
        ivClearBankName= findViewById(R.id.iv_clear_bank_name);

        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        // Submit goes through the SMS check first; submitBankInfo is only reached from that
        // check's success handler.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifySmsCode();
            }
        });
        etBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryBankName();
            }
        });
        // Clearing empties the field and hides the icon; selectedBankName keeps its old value.
        ivClearBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etBankName.setText("");
                ivClearBankName.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 提交银行卡信息到服务器
     */
    private void submitBankInfo() {
        String bankNumber = etBankNumber.getText().toString().trim();
        String bankName = etBankName.getText().toString().trim();
        String realName = etRealName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();

        // 表单验证
        if (TextUtils.isEmpty(bankNumber)) {
            ToastUtil.showToast("请填写银行卡号");
            return;
        }
        if (TextUtils.isEmpty(bankName)) {
            ToastUtil.showToast("请填写银行名称");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast("请填写真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.showToast("请填写身份证号");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请填写手机号");
            return;
        }
        if (!ValidateUtil.isIdCard(idCard)) {
            ToastUtil.showToast("请填写正确的身份证号");
            return;
        }
        if (!ValidateUtil.isPhoneNumber(mobile)) {
            ToastUtil.showToast("请输入正确的手机号格式");
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bank_name", bankName);
        paramsMap.put("bank_number", bankNumber);
        paramsMap.put("real_name", realName);
        paramsMap.put("id_card", idCard);
        paramsMap.put("mobile", mobile);
        // Card details go as a JSON body, unlike the form-style postMap used for the SMS calls.
        HttpUtil.postJson("/api.php/bank", paramsMap, new NetCallback() {
            @Override

            public void onRequestDone() {
                closeMyDialog();
            }


            @Override
            public void handleData(String data) {
                ToastUtil.showToast("添加成功");
                // RESULT_OK tells the launching screen that a card was added before this one
                // closes.
                setResult(RESULT_OK);
                finishCurrent();
            }

            @Override
            public void onRequestStart() {

                showDialog();
            }
        });
    }

    /**
     * 验证短信验证码
     */
    private void verifySmsCode() {
        String mobile = etMobile.getText().toString().trim();
        String verifyCode = etVerifyCode.getText().toString().trim();

        // Only the code and mobile number are checked here; the card fields are validated later in
        // submitBankInfo, after the server has accepted the code.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请填写手机号");
            return;
        }
        if (!ValidateUtil.isPhoneNumber(mobile)) {
            ToastUtil.showToast("请输入正确的手机号格式");
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("mobile", mobile);
        paramsMap.put("code", verifyCode);

        HttpUtil.postMap("/api.php/smsCheck", paramsMap, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }


            @Override
            public void handleData(String data) {
                // A verified code leads straight into submitBankInfo, which runs its own
                // validation and may still stop with a toast.
                submitBankInfo();
            }

            @Override
            public void onRequestStart() {

                showDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The timer is null if no code was ever requested; otherwise the most recently created
        // timer is cancelled.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    /**
     * 根据输入的银行卡号查询银行名称
     */
    private void queryBankName() {
        String bankNumber = etBankNumber.getText().toString().trim();
        if (TextUtils.isEmpty(bankNumber)) {
            ToastUtil.showToast("请输入银行卡号");
            return;
        }
        // The trimmed card number is appended to the query string as-is.
        HttpUtil.get("/api.php/api/bankName?bank_number=" + bankNumber, new JsonObjectCallback<BankNameBean>(BankNameBean.class, true, false) {

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }


            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String message) {
                super.onErrorHandled(errorCode, message);
                // Runs after the default error handling, adding a "bank not found" toast.
                ToastUtil.showToast("查询不到银行");
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(BankNameBean bankNameBean) {
                // The list is cleared first, so a null result shows an empty picker, and
                // confirming it does nothing because of the empty-list guard.
                bankList.clear();
                if (bankNameBean != null) {
                    bankList.add(bankNameBean);
                }
                pickerView.setPicker(bankList);
                pickerView.show();
            }
        });
    }
}
