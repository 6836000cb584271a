/*
 * Manages the merchant's customer-service phone numbers through the
 * /api.php/merchant/serviceNumber endpoint. onCreate builds the views and loads the list by GET.
 * Adding POSTs the typed number and reloads the whole list, while deleting sends DELETE for one id
 * and drops that row locally. Row deletion runs through DeleteDialogListener and
 * ConfirmDeleteListener, which reach into this activity's package-private dialog, dialogView and
 * dialogConfirmButton fields. Each of the three requests calls showDialog on start and
 * closeMyDialog when done.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.daimajia.swipe.SwipeLayout;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.ServicePhoneBean;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServicePhoneActivity extends BaseActivity {

    private TextView   dialogMessage;
    private TextView   dialogTitle;
    /**
     * Backing list for the ListView; it is changed in place (clear, addAll, remove), and
     * refreshList is called after each change.
     */
    private ArrayList<ServicePhoneBean> serviceNumbers = new ArrayList<>();
    private AppCompatEditText serviceNumberInput;
    private TextView          addButton;
    private ListView          listView;
    private TextView           emptyView;
    /**
     * Created lazily by the first refreshList call, so it is null until then.
     */
    private ServicePhoneAdapter adapter;
    /**
     * Package-private, like dialogConfirmButton and dialogView, so DeleteDialogListener can
     * create, show and rewire the confirm dialog; it is null until the first delete tap.
     */
    AlertDialog dialog;
    private AppCompatButton    dialogCancelButton;
    AppCompatButton    dialogConfirmButton;
    View dialogView;

    private void loadServiceNumbers() {

        HttpUtil.get("/api.php/merchant/serviceNumber", new JsonListCallback<ServicePhoneBean>(ServicePhoneBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(List<ServicePhoneBean> beans) {
                // A null parse result is treated as an empty list, so the empty view shows instead
                // of the previous rows.
                serviceNumbers.clear();
                if (beans != null) {
                    serviceNumbers.addAll(beans);
                }
                refreshList();
            }
        });

    }

    /**
     * Needs initViews to have run, since it uses emptyView and listView; the empty view follows
     * the list size on every call.
     */
    private void refreshList() {
        if (serviceNumbers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new ServicePhoneAdapter(this, serviceNumbers, R.layout.item_service_phone);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitleBar() {
        getHeadBar().setTitleText("客服电话");
        getHeadBar().setLeftVisible(true);
    }

    private void initViews() {
        serviceNumberInput = findViewById(R.id.et_service_number);
        addButton = findViewById(R.id.tv_add);
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty_view);
        // The confirm dialog's content is inflated once here with no parent and later handed to
        // the AlertDialog built in DeleteDialogListener.
        dialogView = View.inflate(this, R.layout.dialog_confirm_double, null);
        dialogTitle = dialogView.findViewById(R.id.title);
        dialogMessage = dialogView.findViewById(R.id.message);
        dialogCancelButton = dialogView.findViewById(R.id.cancelButton);
        dialogConfirmButton = dialogView.findViewById(R.id.confirmButton);

        dialogTitle.setText("删除");
        dialogMessage.setText("是否要删除客服电话");
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so input of only spaces becomes empty and just shows the
                // prompt toast without a request.
                String serviceNumber = serviceNumberInput.getText()
                                                         .toString()
                                                         .trim();

                if (TextUtils.isEmpty(serviceNumber)) {
                    ToastUtil.showToast("请先输入客服电话");
                } else {
                    addServiceNumber(serviceNumber);
                }

            }
        });
        // Loading starts only after every view and listener is bound, because the success callback
        // touches emptyView and listView.
        loadServiceNumbers();
    }

    private void addServiceNumber(String serviceNumber) {
        HashMap<String, Object> params = new HashMap<>();
        // The number is sent as the single field service_number.
        params.put("service_number", serviceNumber);
        HttpUtil.postMap("/api.php/merchant/serviceNumber", params, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("新增成功");
                serviceNumberInput.setText("");
                // The whole list is reloaded so that the new row arrives with the id that
                // deleteServiceNumber needs.
                loadServiceNumbers();

            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * Entry point used by ConfirmDeleteListener. The id is put into the path, so id 7 requests
     * /api.php/merchant/serviceNumber/7. On success the dialog is dismissed and the row at
     * position is removed locally without a reload, so position must still index the same bean in
     * serviceNumbers when the response arrives.
     */
    final void deleteServiceNumber(String id, final int position) {

        HttpUtil.delete("/api.php/merchant/serviceNumber/:id".replace(":id", id), new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                if (dialog != null)
                    dialog.dismiss();
                ToastUtil.showToast("删除成功");
                serviceNumbers.remove(position);
                refreshList();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.activity_service_phone);
        initTitleBar();
        initViews();
    }

    /**
     * Binds each row as one number inside a SwipeLayout that exposes a delete control.
     */
    class ServicePhoneAdapter extends CommonAdapter<ServicePhoneBean> {

        // Owning activity, used by the delete listeners
        final ServicePhoneActivity activity = ServicePhoneActivity.this;

        public ServicePhoneAdapter(Context context, List<ServicePhoneBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, ServicePhoneBean bean, int position) {

            SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.rootLayout);
            TextView    deleteView  = (TextView) holder.findView(R.id.tv_delete);
            TextView serviceNumber = (TextView) holder.findView(R.id.tv_service_number);
            // A click on a swiped-open row closes it again.
            swipeLayout.setClickToClose(true);

            serviceNumber.setText(bean.service_number);

            // A new listener is made on every bind with this row's bean and current position, so a
            // reused row view does not keep the listener of the row it showed before.
            deleteView.setOnClickListener(new DeleteDialogListener(this, bean, position));

        }
    }
}
