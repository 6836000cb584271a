/*
 * Creates an AppCompat AlertDialog builder for the given context; PermissionUtil uses it for its
 * rationale dialog.
 */
package com.evtenix.preschooleducation.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogUtil {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
