/*
 * Shows a paged list of distribution services for the id passed in the fragment arguments, and
 * lets the user delete a service or change its commission through one shared dialog. The refresh
 * layout drives loadServices. A pull-down reloads page 1 and replaces the list, while load-more
 * requests the page held in page. Each accepted response appends rows and calls refreshList to
 * sync the adapter and the empty text. The dialog views are inflated once in bindDialogViews. Each
 * row's listeners then rewrite the dialog's texts and confirm action before showDialog displays
 * it. A successful delete removes the matching row locally.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.DistributionServiceBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分销服务列表
 */
public class DistributionFragment extends BaseFragment {

    /**
     * Backing list shared with the adapter. loadServices clears and appends to it and
     * deleteService removes from it, so refreshList must run after each change for the list view
     * to follow.
     */
    private ArrayList<DistributionServiceBean> services = new ArrayList<>();
    /**
     * Commission input inside the dialog. Its text is reset to empty each time the commission
     * dialog opens.
     */
    AppCompatEditText commissionEdit;
    private BaseActivity activity;
    /**
     * Rows requested per page. A returned page shorter than this marks the end of the data.
     */
    private int pageSize = 20;
    /**
     * Page that the next load-more requests. It starts at 1 and advances to cur + 1 only after a
     * non-empty page.
     */
    private int page = 1;
    /**
     * Bumped by every page-1 load, and each request captures it. A reply whose captured value no
     * longer matches is dropped. For example, a load-more sent at generation 3 whose reply arrives
     * after a refresh has raised it to 4 adds nothing.
     */
    private int loadGeneration;
    private TextView emptyView;
    private ServiceAdapter adapter;
    TextView titleText;
    TextView subtitleText;
    LinearLayout inputLayout;
    private View rootView;
    private AppCompatButton cancelButton;
    /**
     * Null until showDialog builds it. bindDialogViews resets it so that a new dialog wraps
     * freshly inflated views.
     */
    AlertDialog dialog;
    /**
     * Its listener is replaced each time a row opens the dialog, so confirming acts on the row
     * that opened it last.
     */
    AppCompatButton confirmButton;
    private ListView listView;
    /**
     * Taken from the "id" argument and appended to every list query. It stays null when the
     * fragment has no arguments.
     */
    private String serviceId;
    private RefreshLayout refreshLayout;

    @Override
    public void initImmersionBar() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise the cast throws. It serves as the context for
        // the refresh header, footer, adapter and dialog.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to an empty string when the key is absent.
            serviceId = bundle.getString("id", "");
        }
        // Bound before the list is set up, so the row listeners created by the adapter find
        // titleText, confirmButton and the other dialog fields already assigned.
        bindDialogViews();
        initRefreshAndList(view);
    }

    /**
     * 初始化列表和刷新控件
     */
    private void initRefreshAndList(@NonNull View view) {
        listView=view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.empty);
        refreshLayout= view.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.blue_0dc7ff, R.color.white_c);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more fires on its own when the list is scrolled to the bottom, calling loadServices
        // with the stored page.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadServices( 1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadServices( page);
            }
        });
        // Triggers the refresh listener, so the first page is fetched through loadServices(1).
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Attaches the adapter right away, showing the empty text until the first page arrives.
        refreshList();
    }

    /**
     * Fetches page cur of the services for serviceId. cur == 1 replaces the list and any other
     * value appends to it.
     */
    private void loadServices(int cur) {
        // Set before the request goes out; the success handler checks cur == 1 to decide whether
        // to clear. After two full pages page is 3; a refresh sets 1, clears, adds 20 rows
        // and leaves page at 2.
        this.page = cur;
        if (cur == 1) {
            loadGeneration++;
        }
        final int generation = loadGeneration;
        // With cur 2 the query reads page=2&pagesize=20&id= followed by serviceId.
        HttpUtil.get("/api.php/distribution/service?page=" + cur + "&pagesize=" + pageSize+"&id="+serviceId, new JsonListCallback<DistributionServiceBean>(DistributionServiceBean.class) {
            @Override
            public void onRequestStart() {
                // Closes the header or footer as soon as the request starts, so the spinner does
                // not wait for the response.
                if(refreshLayout.getState()== RefreshState.Refreshing){
                    refreshLayout.finishRefresh();
                }
                if(refreshLayout.getState()==RefreshState.Loading){
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRequestDone() {
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String str) {
                // Both indicators are closed as failed. The failure text shows only when no rows
                // are held, so a failed load-more keeps the rows already on screen.
                super.onErrorHandled(errorCode, str);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (services.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(List<DistributionServiceBean> list) {
                if (generation != loadGeneration) {
                    return;
                }
                if (cur == 1) {
                    services.clear();
                }
                if (list != null && list.size() > 0) {
                    // A full page of 20 keeps load-more enabled, while a page of 7 sets
                    // no-more-data and stops further loads.
                    refreshLayout.setNoMoreData(list.size() < pageSize);
                    DistributionFragment.this.page = cur + 1;
                    services.addAll(list);
                }else{
                    // A null or empty page ends paging and leaves page unchanged.
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }
        });
    }

    /**
     * Syncs the empty text with the list. The adapter is created once, and later calls attach it to
     * a new list view or notify it of changes.
     */
    private void refreshList() {
        if (services.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Created only once, and it keeps the same services list for the fragment's lifetime.
        if (adapter == null) {
            adapter = new ServiceAdapter(activity, services, R.layout.item_distribution_service);
        }
        // Attaches when the list view has no adapter or a different one; otherwise only the data
        // change is signalled.
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void bindDialogViews() {
        // Dropping the old dialog makes showDialog build a new one around the rootView inflated
        // below.
        dialog = null;
        rootView = View.inflate(activity, R.layout.dialog_distribution, null);
        titleText = rootView.findViewById(R.id.dialog_title);
        subtitleText = rootView.findViewById(R.id.dialog_subtitle);
        inputLayout = rootView.findViewById(R.id.input_layout);
        commissionEdit = rootView.findViewById(R.id.et_commission);
        cancelButton = rootView.findViewById(R.id.cancel);
        confirmButton = rootView.findViewById(R.id.confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Binds each service bean to a row. Its click listeners reuse the fragment's single dialog and
     * its views.
     */
    class ServiceAdapter extends CommonAdapter<DistributionServiceBean> {
        public ServiceAdapter(Context context, List<DistributionServiceBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, DistributionServiceBean bean, int position) {
            ImageView coverImage = (ImageView) holder.findView(R.id.cover);
            TextView titleText = (TextView) holder.findView(R.id.title);
            TextView groupText = (TextView) holder.findView(R.id.subtitle);
            TextView priceText = (TextView) holder.findView(R.id.price);
            TextView totalPriceText = (TextView) holder.findView(R.id.total_price);
            TextView delText = (TextView) holder.findView(R.id.del);
            TextView commissionText = (TextView) holder.findView(R.id.commission);
            ViewHolder.loadRoundedImageDp(activity, coverImage, bean.cover, 8, 0);
            titleText.setText(bean.title);
            priceText.setText("¥" + bean.price);
            totalPriceText.setText("¥" + bean.total_price);
            String peopleNumber = bean.people_number;
            // A null or literal "null" people_number shows nothing; any other value shows the
            // group-buy label.
            groupText.setText((peopleNumber == null || TextUtils.equals("null", peopleNumber)) ? "" : "拼团");
            // The position is captured at bind time, and deleteService removes the row with the
            // same service_id when the request succeeds.
            delText.setOnClickListener(new DeleteClickListener(bean, position));
            // The commission action keeps only the bean, since it does not change the list.
            commissionText.setOnClickListener(new CommissionClickListener(bean));
        }

        class DeleteClickListener implements View.OnClickListener {
            final DistributionServiceBean bean;
            final int position;

            public DeleteClickListener(DistributionServiceBean bean, int position) {
                this.bean = bean;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                titleText.setText("删除");
                subtitleText.setText("是否要删除该服务");
                inputLayout.setVisibility(View.GONE);
                subtitleText.setVisibility(View.VISIBLE);
                showDialog();
                // Set after showing, which replaces any listener left by an earlier row.
                confirmButton.setOnClickListener(new ConfirmDeleteListener());
            }

            class ConfirmDeleteListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The dialog closes before the request, so a failed delete leaves the row in
                    // place with no dialog open.
                    deleteService(bean.service_id, position);
                }
            }
        }

        class CommissionClickListener implements View.OnClickListener {
            final DistributionServiceBean bean;

            public CommissionClickListener(DistributionServiceBean bean) {
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                titleText.setText("调整佣金");
                inputLayout.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.GONE);
                commissionEdit.setText("");
                commissionEdit.setHint("请输入佣金金额");
                showDialog();
                confirmButton.setOnClickListener(new ConfirmCommissionListener());
            }

            /**
             * Uses the bean's id, whereas delete uses service_id. An empty or blank input only
             * shows a toast and keeps the dialog open.
             */
            class ConfirmCommissionListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    String commission = commissionEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(commission)) {
                        ToastUtil.showToast("请输入金额");
                    } else {
                        updateCommission(bean.id, commission);
                    }
                }
            }
        }
    }


    /**
     * Deletes a service by service_id while showing progress. On success it toasts and removes the
     * first local row with that service_id. The position argument is not read here.
     */
    final void deleteService(String service_id, final int position) {
        // For example, service_id 15 gives /api.php/distribution/service/15.
        HttpUtil.delete("/api.php/distribution/service/:id".replace(":id", service_id), new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String s) {
                ToastUtil.showToast("已移除");
                // The row is looked up by service_id, since the list may have changed since the
                // request went out.
                for (int i = 0; i < services.size(); i++) {
                    if (TextUtils.equals(services.get(i).service_id, service_id)) {
                        services.remove(i);
                        break;
                    }
                }
                refreshList();
            }
        });
    }


    /**
     * Sends the trimmed commission text under "commission" as a PUT to the service's path. The
     * dialog is dismissed only in handleData, and the local rows are left as they are.
     */
    final void updateCommission(String id, String commission) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("commission", commission);
        HttpUtil.putMap("/api.php/distribution/service/:id".replace(":id", id), map, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String s) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToast("修改成功");
            }
        });
    }


    /**
     * Shows the shared dialog, building it on the first call after bindDialogViews.
     */
    final void showDialog() {
        if (dialog == null) {
            // Built lazily around the shared rootView, so later calls reuse it until the views are bound again.
            dialog = AlertDialogUtil.createBuilder(activity).setView(rootView).setCancelable(true).create();
        }
        // The window exists only once the dialog is shown, so its size is set after show().
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            Display d = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            // Sets the width to three quarters of the display width. For example, 1080 px gives
            // 810.
            p.width = (int) (d.getWidth() * 0.75);
            window.setAttributes(p);
            // A transparent window background lets the layout's own background define the dialog's
            // shape.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
