/*
 * Holds one row's activity, bean and position; a click on the row's delete view fills the
 * activity's shared dialog title and message, hides its button layout, rebinds the confirm button
 * to delete this row and shows the dialog.
 */
package com.evtenix.preschooleducation.activity;

import android.view.View;

import com.evtenix.preschooleducation.bean.DescNoteBean;

class DeleteClickListener implements View.OnClickListener {

    final ChooseCourseActivity activity;
    final DescNoteBean bean;
    final int position;

    DeleteClickListener(ChooseCourseActivity activity, DescNoteBean bean, int position) {
        this.activity = activity;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.dialogTitle.setText("删除");
        activity.dialogMessage.setText("确认是否要删除");
        activity.dialogButtonLayout.setVisibility(View.GONE);
        activity.dialogMessage.setVisibility(View.VISIBLE);

        // A new listener replaces the previous one on each click, so confirm always deletes the
        // row whose delete view was clicked last.
        activity.confirmButton.setOnClickListener(new ConfirmDeleteClickListener(this));

        activity.showCommonDialog();
    }
}
