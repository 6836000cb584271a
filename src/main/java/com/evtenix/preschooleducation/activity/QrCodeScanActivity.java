package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CaptureActivity;
import com.king.zxing.CaptureHelper;
import com.king.zxing.camera.FrontLightMode;

public class QrCodeScanActivity extends CaptureActivity {

    @Override
    public int U() {
        return R.layout.activity_qr_code_scan;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setupBackButton();

        CaptureHelper captureHelper = S();
        captureHelper.z(true);
        captureHelper.F(true);
        captureHelper.D(true);
        captureHelper.d(0);
        captureHelper.c(0);
        captureHelper.e(FrontLightMode.AUTO);
        captureHelper.E(45f);
        captureHelper.a(100f);
        captureHelper.C(true);
    }

    private void setupStatusBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .init();
    }

    private void setupBackButton() {
        ImageView backBtn = findViewById(R.id.iv_back);
        // Routes through onBackPressed, so the on-screen back button and the system back key share
        // one exit path.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
