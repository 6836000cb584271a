package com.king.zxing;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for zxing-lite's CaptureActivity (the library is not served here); only the members this app
 * calls. There is no camera, so nothing is decoded: the activity shows the subclass's layout and returns
 * what it is handed as the scan result. When started with the String extra EXTRA_SCAN_TEXT
 * ("com.king.zxing.SCAN_TEXT"), it sets RESULT_OK with the extra "SCAN_RESULT" = that text and finishes,
 * as the library does with a decoded code; without it, it stays open until the user goes back
 * (RESULT_CANCELED).
 */
public class CaptureActivity extends AppCompatActivity {

    /** Stand-in only: the text to return as if it had been scanned. */
    public static final String EXTRA_SCAN_TEXT = "com.king.zxing.SCAN_TEXT";
    /** The result extra holding the decoded text. */
    public static final String KEY_RESULT = "SCAN_RESULT";

    private CaptureHelper captureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        captureHelper = new CaptureHelper(this);
        String text = getIntent() != null ? getIntent().getStringExtra(EXTRA_SCAN_TEXT) : null;
        if (text != null) {
            onResultCallback(text);
        }
    }

    /** The layout to show; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    /** Returns text as the scan result and finishes. */
    public boolean onResultCallback(String text) {
        Intent data = new Intent();
        data.putExtra(KEY_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
