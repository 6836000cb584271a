/*
 * Click handler for the delete dialog's confirm button; it asks the owning activity to delete the
 * row captured in its DeleteDialogListener.
 */
package com.evtenix.preschooleducation.activity;

import android.view.View;

class ConfirmDeleteListener implements View.OnClickListener {
    final DeleteDialogListener            listener;

    ConfirmDeleteListener(DeleteDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.adapter.activity.deleteServiceNumber(listener.bean.id, listener.position);

    }
}
