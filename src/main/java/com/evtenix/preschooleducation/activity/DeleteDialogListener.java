/*
 * Per-row click handler behind a service-number row's delete control. It shows the activity's
 * shared confirmation dialog, building that dialog on first use from the activity's pre-inflated
 * dialog view. It then points the confirm button at a ConfirmDeleteListener that carries this
 * row's bean and position.
 */
package com.evtenix.preschooleducation.activity;

import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtenix.preschooleducation.bean.ServicePhoneBean;
import com.evtenix.preschooleducation.util.AlertDialogUtil;

class DeleteDialogListener implements View.OnClickListener {

    final ServicePhoneBean bean;
    final int              position;
    final ServicePhoneActivity.ServicePhoneAdapter adapter;

    DeleteDialogListener(ServicePhoneActivity.ServicePhoneAdapter adapter, ServicePhoneBean bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The dialog is created once per activity and reused, so the single dialogView is attached
        // to only one dialog.
        if (adapter.activity.dialog == null) {
            adapter.activity.dialog = AlertDialogUtil.createBuilder(adapter.activity)
                                                     .setView(adapter.activity.dialogView)
                                                     .setCancelable(true)
                                                     .create();

        }
        adapter.activity.dialog.show();
        Window window = adapter.activity.dialog.getWindow();
        if (window !=
                null) {
            Display d = adapter.activity.getWindowManager()
                                        .getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            // Width is 75% of the display width, truncated to an int: a 1080-pixel-wide display
            // gives 810.
            p.width = (int) (d.getWidth() * 0.75);
            window.setAttributes(p);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }


        // The confirm listener is replaced on every tap, so confirm acts on the row tapped most
        // recently.
        adapter.activity.dialogConfirmButton.setOnClickListener(new ConfirmDeleteListener(this));

    }
}
