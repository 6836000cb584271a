/*
 * Checks a runtime permission and, when it is missing, starts the system request, showing the
 * caller's explanation first when Android says a rationale is due. requestPermission returns true
 * only when the permission is already granted; otherwise the outcome arrives later through the
 * activity's permission-result callback with the given requestCode.
 */
package com.evtenix.preschooleducation.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static boolean requestPermission(Activity activity, String permission, int requestCode, String message) {
        if (hasPermission(activity, permission)) {
            return true;
        }
        //判断是否需要向用户解释为什么需要申请该权限
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            AlertDialogUtil.createBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        // Returned even while the request is pending, so callers stop here and act on the later
        // result.
        return false;
    }

    /**
     * 是否有该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        AppLogger.debug("hasPermission---" + permission);
        // Uses ContextCompat, so on platform versions without runtime permissions the install-time
        // grant is what is checked.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

}
