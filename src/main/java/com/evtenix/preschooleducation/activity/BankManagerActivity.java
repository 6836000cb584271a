/*
 * Lists the user's bank cards from /api.php/bank in a swipeable list. It offers adding a card
 * through AddBankActivity, with request 400 and a reload on success. A row is deleted after
 * confirming in one shared dialog. When launched with "isClickBack" true, tapping a row returns
 * that card as "selectBank". bankList is the single list the adapter reads: loadBanks replaces its
 * contents, deleteBank removes one position, and refreshList updates the empty text and the
 * adapter.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.daimajia.swipe.SwipeLayout;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.BankListBean;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡页面
 */

public class BankManagerActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyText;
    private LinearLayout addLayout;
    /**
     * The adapter holds this same instance, so it must be changed in place (clear, addAll, remove)
     * and never reassigned.
     */
    private ArrayList<BankListBean> bankList = new ArrayList<>();

    /**
     * Inflated once and reused as the content of the single delete dialog.
     */
    View dialogView;
    private TextView dialogMessage;
    private TextView dialogTitle;
    private AppCompatButton cancelButton;
    /**
     * Its click listener is replaced on each delete tap so it targets the last tapped row.
     */
    AppCompatButton confirmButton;

    /**
     * Built lazily on the first delete tap, then reused.
     */
    AlertDialog dialog;

    private BankCardAdapter adapter;

    /**
     * Only when true do row taps return a card and close the screen; the default is false.
     */
    private boolean selectMode;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 is the request code used to open AddBankActivity, so a card was added and the list
        // is reloaded.
        if (resultCode == RESULT_OK && requestCode == 400) {
            //需要刷新列表
            loadBanks();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = getIntent().getBooleanExtra("isClickBack", false);
        setContentView(R.layout.activity_bank_manager);

        initTitle();
        initViews();
        // Loading comes after initViews because the callbacks touch emptyText and listView.
        loadBanks();
    }

    private void initTitle() {
        getHeadBar().setTitleText("银行卡管理");
        getHeadBar().setShadowVisible(true);
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        emptyText = findViewById(R.id.txv_empty);
        addLayout = findViewById(R.id.liner_two);

        dialogView = View.inflate(this, R.layout.layout_dialog_one_button, null);
        dialogTitle = dialogView.findViewById(R.id.txv_title);
        dialogMessage = dialogView.findViewById(R.id.txv_msg);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);
        confirmButton = dialogView.findViewById(R.id.btn_confirm);
        dialogTitle.setText("删除");
        dialogMessage.setText("是否要删除银行卡");
        // Cancel only dismisses the dialog and sends no request.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOfForResult(AddBankActivity.class, 400);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectMode) {
                    Intent data = new Intent();
                    // The list position indexes bankList directly because the adapter is built on
                    // the same list.
                    data.putExtra("selectBank", bankList.get(position));
                    setResult(RESULT_OK, data);
                    finishCurrent();
                }
            }
        });
    }

    /**
     * Replaces ":id" in the path, so id "12" requests "/api.php/bank/12". On success it removes
     * the row locally instead of reloading, so position must still point to the same card as when
     * the dialog opened.
     */
    final void deleteBank(String id, final int position) {
        HttpUtil.delete("/api.php/bank/:id".replace(":id", id), new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String responseStr) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToast("删除成功");
                bankList.remove(position);
                refreshList();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    private void loadBanks() {
        HttpUtil.get("/api.php/bank", new JsonListCallback<BankListBean>(BankListBean.class, true, false) {

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(List<BankListBean> dataList) {
                // Clearing first keeps repeated loads from duplicating rows; a null list leaves
                // the list empty and shows the empty text.
                bankList.clear();
                if (dataList != null) {
                    bankList.addAll(dataList);
                }
                refreshList();
            }
        });
    }

    private void refreshList() {
        if (bankList.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("暂无银行卡哦~");
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // The adapter is created on the first refresh only; later refreshes just notify it of
        // changes.
        if (adapter == null) {
            adapter = new BankCardAdapter(this, bankList, R.layout.swipe_list_item);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    class BankCardAdapter extends CommonAdapter<BankListBean> {

        public BankCardAdapter(Context context, List<BankListBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, BankListBean bean, int position) {
            SwipeLayout swipeLayout = (SwipeLayout) viewHolder.findView(R.id.swipe);
            ImageView deleteView = (ImageView) viewHolder.findView(R.id.delete);
            TextView nameText = (TextView) viewHolder.findView(R.id.txv_name);
            TextView timeText = (TextView) viewHolder.findView(R.id.txv_time);
            TextView delete = (TextView) viewHolder.findView(R.id.txv_delete);
            // Tapping the surface closes an open swipe row.
            swipeLayout.setClickToClose(true);
            nameText.setText(bean.bank_name);
            // The card line is set only for numbers of four or more characters. For example,
            // "12345678" gives the suffix "5678". Shorter numbers clear the line.
            if (!TextUtils.isEmpty(bean.bank_number) && bean.bank_number.length() >= 4) {
                timeText.setText("尾号" + bean.bank_number.substring(bean.bank_number.length() - 4, bean.bank_number.length()) + "的储蓄卡");
            } else {
                timeText.setText("");
            }

            // A fresh listener per bind captures this row's bean and position, replacing any
            // earlier one on a recycled view.
            delete.setOnClickListener(new DeleteDialogListener(bean, position));
        }

        private class DeleteDialogListener implements View.OnClickListener {

            private BankListBean bean;
            private int position;

            public DeleteDialogListener(BankListBean bean, int position) {
                this.bean = bean;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = AlertDialogUtil.createBuilder(BankManagerActivity.this)
                            .setView(dialogView).setCancelable(true).create();
                }
                // Attributes are set after show; the width is 75% of the display, so a
                // 1080-pixel-wide display gives 810, and the transparent background lets the
                // layout's own background show.
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    Display d = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams p = window.getAttributes();
                    p.width = (int) (d.getWidth() * 0.75);
                    window.setAttributes(p);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                // Rebound on every show so confirming deletes the row whose delete was tapped
                // last.
                confirmButton.setOnClickListener(new ConfirmDeleteListener(DeleteDialogListener.this));
            }

            private class ConfirmDeleteListener implements View.OnClickListener {

                private DeleteDialogListener dialogListener;

                public ConfirmDeleteListener(DeleteDialogListener dialogListener) {
                    this.dialogListener = dialogListener;
                }


                @Override
                public void onClick(View v) {
                    deleteBank(dialogListener.bean.id, dialogListener.position);
                }
            }
        }
    }
}
