/*
 * Drives a resend-code button. While counting it is unclickable and shows the seconds left; when
 * finished it is re-enabled with a retry label.
 */
package com.evtenix.preschooleducation.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时
 */

public class CodeCountDownTimer extends CountDownTimer{
    private TextView button;
    private boolean useShortLabel = false;

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button=button;
    }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Both labels show whole seconds by integer division, so 59999 ms left displays as 59.
        if (useShortLabel) {
            button.setText("" + millisUntilFinished / 1000 + "s");
        } else {
            button.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
