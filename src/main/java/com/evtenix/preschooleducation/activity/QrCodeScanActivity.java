/*
 * Full-screen QR code scanner built on the library's CaptureActivity. It supplies its own layout,
 * makes the status bar transparent with light icons, wires the back icon to normal back handling,
 * and tunes the inherited CaptureHelper before scanning starts.
 */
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
    public int getLayoutId() {
        return R.layout.activity_qr_code_scan;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setupBackButton();

        // A decoded code triggers a beep and a vibration. The frame stays centred with zero
        // offsets, and vertical and inverted-luminance codes are decoded too.
        CaptureHelper captureHelper = getCaptureHelper();
        captureHelper.playBeep(true);
        captureHelper.vibrate(true);
        captureHelper.supportVerticalCode(true);
        captureHelper.framingRectVerticalOffset(0);
        captureHelper.framingRectHorizontalOffset(0);
        captureHelper.frontLightMode(FrontLightMode.AUTO);
        // With automatic front light, 45 lux counts as too dark and 100 lux as bright enough.
        captureHelper.tooDarkLux(45f);
        captureHelper.brightEnoughLux(100f);
        captureHelper.supportLuminanceInvert(true);
    }

    private void setupStatusBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .init();
    }

    private void setupBackButton() {
        ImageView backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
