/*
 * Reference-counted loading dialog: each show increments a counter and each dismiss decrements it,
 * and the window closes only when the count reaches zero. Once the spinner is visible it stays up
 * for a minimum time, and a delayed hideRunnable closes the window later when a dismiss arrived
 * too early. forceDismiss ends everything at once, clearing the count and both pending runnables.
 */
package com.evtenix.preschooleducation.view;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtenix.preschooleducation.R;

public class LoadingDialog extends Dialog {
    private boolean showContainer;
    private boolean indicatorShown;
    private boolean hiding;

    private View container;
    private MaterialProgressView progressView;
    private long showStartTime;
    private int showCount;

    /**
     * Posted by showInternal(true) after 500 ms; it reveals the spinner only if the dialog is
     * still open, then schedules the hide check 400 ms later, 900 ms after the show.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && !indicatorShown) {
                indicatorShown = true;
                container.setVisibility(showContainer ? View.VISIBLE : View.GONE);
                progressView.setVisibility(View.VISIBLE);
                container.removeCallbacks(hideRunnable);
                container.postDelayed(hideRunnable, 400);
            }
        }
    };
    /**
     * Closes only if every show has been matched by a dismiss; otherwise a later dismiss, past the
     * minimum time, closes it.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && showCount <= 0) {
                forceDismiss();
            }
        }
    };

    public LoadingDialog(Context context, boolean showContainer, int color) {
        super(context, R.style.CenterDialog);
        setContentView(R.layout.dialog_loading);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is a 72 dp square.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                72, context.getResources().getDisplayMetrics());
        params.width = params.height = size;
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        container = findViewById(R.id.container);
        container.setVisibility(showContainer ? View.VISIBLE : View.GONE);
        progressView = (MaterialProgressView) findViewById(R.id.progress_view);
        progressView.setSize(MaterialProgressView.LARGE);
        progressView.setColorSchemeColors(color);
        this.showContainer = showContainer;
    }

    @Override
    public void show() {
        showInternal(false);
    }

    /**
     * The counter resets only when the dialog is not already showing, so nested calls on an open
     * dialog just add to it.
     */
    public void showInternal(boolean immediately) {
        if (!isShowing()) {
            showCount = 0;
            showStartTime = SystemClock.elapsedRealtime();
            hiding = immediately;
            if (immediately) {
                indicatorShown = false;
                container.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                container.postDelayed(showRunnable, 500);
            } else {
                indicatorShown = true;
                container.setVisibility(showContainer ? View.VISIBLE : View.GONE);
                progressView.setVisibility(View.VISIBLE);
                container.postDelayed(hideRunnable, 400);
            }
        }
        showCount++;
        super.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            showCount--;
            // close only when all show calls are balanced and a visible indicator has stayed long enough
            if (showCount <= 0 && !(indicatorShown
                    && SystemClock.elapsedRealtime() - showStartTime < (hiding ? 900 : 400))) {
                // Shown normally at 0 ms and dismissed at 150 ms, the spinner is visible and 150 <
                // 400, so this is skipped and hideRunnable closes at 400 ms. In delayed mode a
                // dismiss at 200 ms closes at once, since the spinner never appeared.
                forceDismiss();
            }
        }
    }

    public void forceDismiss() {
        showCount = 0;
        container.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        container.removeCallbacks(showRunnable);
        container.removeCallbacks(hideRunnable);
        super.dismiss();
    }
}
