/*
 * Shows short toasts through the application context, cancelling the previous one first so rapid
 * calls replace it rather than queue behind it.
 */
package com.evtenix.preschooleducation.util;

import android.widget.Toast;

import com.evtenix.preschooleducation.app.BaseApplication;

public class ToastUtil {

    private static Toast toast;

    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void showToast(CharSequence charSequence) {
        cancelToast();
        // The toast is created with empty text and the message is set afterwards, so any
        // CharSequence, including styled text, can be shown.
        toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
        toast.setText(charSequence);
        toast.show();
    }
}
