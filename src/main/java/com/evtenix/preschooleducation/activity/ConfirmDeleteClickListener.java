/*
 * Confirm action for a row delete: dismisses the shared dialog if it exists, then deletes the bean
 * captured by the DeleteClickListener it was created from.
 */
package com.evtenix.preschooleducation.activity;

import android.view.View;

class ConfirmDeleteClickListener implements View.OnClickListener {

    private final DeleteClickListener deleteListener;

    ConfirmDeleteClickListener(DeleteClickListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (deleteListener.activity.dialog != null) {
            deleteListener.activity.dialog.dismiss();
        }
        deleteListener.activity.deleteCourse(deleteListener.bean, deleteListener.position);
    }
}
