/*
 * Shows a paged list of distribution records for the user id passed in the "id" argument. The
 * refresh layout drives loadRecords: a refresh always requests page 1, and load-more requests the
 * stored next page. The response callback clears or appends to the shared records list, then
 * refreshAdapter toggles the empty message and redraws. The page and sort fields carry state
 * between calls, and how full each returned page is decides the layout's no-more-data flag.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.DistributionRecordBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

public class DistributionRecordFragment extends BaseFragment {


    /**
     * Single list behind the adapter. It is cleared only when a page-1 response arrives and is
     * appended to otherwise.
     */
    private ArrayList<DistributionRecordBean> records = new ArrayList<>();
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * A page this size or larger means more data may follow; a smaller page ends paging.
     */
    private int pageSize = 20;
    /**
     * Holds the next page to request. It starts at 1 and advances by one after each non-empty
     * response.
     */
    private int page = 1;
    private String userId;
    private DistributionRecordAdapter adapter;
    private BaseActivity activity;
    /**
     * Remembered from the last loadRecords call and reused by both refresh listeners.
     */
    private int sort = 0;


    @Override
    public void initImmersionBar() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The base class keeps its own private copy, so this fragment stores the host itself for
        // the header, footer and adapter.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_distribution_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // An empty string when the key is absent; stays null if there is no arguments bundle.
            userId = arguments.getString("id", "");
        }
        initView(view);
    }


    private void initView(View view) {
        listView = view.findViewById(R.id.lv);
        emptyView = view.findViewById(R.id.tv_empty);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.srl, R.color.header_bg);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull restarts from page 1 whatever page was last loaded.
                loadRecords(1, sort);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Passes the field, which after each non-empty response already points at the next
                // unseen page.
                loadRecords(page, sort);
            }
        });
        // Starts the first load through the same refresh listener a manual pull uses.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Runs before any data arrives, so the adapter exists and the empty message shows until
        // the first response redraws.
        refreshAdapter();

    }


    private void refreshAdapter() {
        if (records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is built once on the records list. Later calls only notify it after records
        // has been changed in place.
        if (adapter == null) {
            adapter = new DistributionRecordAdapter(activity, records, R.layout.listview_distribution_record);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    public void loadRecords(final int page, int sort) {
        // Stored before the request so onSuccessParsed can read this.page to decide whether to
        // replace the list.
        this.page = page;
        this.sort = sort;
        // For example, userId "42", page 2, sort 0 gives
        // "/api.php/distribution/user/42?page=2&pagesize=20&sort=0".
        String url = "/api.php/distribution/user/:id".replace(":id", userId) + "?page=" + page + "&pagesize=" + pageSize + "&sort=" + sort;
        HttpUtil.get(url, new JsonListCallback<DistributionRecordBean>(DistributionRecordBean.class) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestDone() {
                // Checks the layout state so it finishes only whichever animation is actually
                // running.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorMsg) {
                super.onErrorHandled(errorCode, errorMsg);
                // Both animations are stopped as failed. The failure text replaces the empty
                // message only when nothing has been loaded yet.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);

                if (records.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(List<DistributionRecordBean> data) {

                // Reads the field rather than the parameter; a response for page 1 replaces the
                // list instead of appending to it.
                if (DistributionRecordFragment.this.page == 1) {
                    records.clear();
                }
                if (data != null && data.size() > 0) {
                    // For example, 20 items on page 1 keep load-more open and move page to 2. A
                    // later response with 7 items marks no more data and moves page to 3.
                    if (data.size() >= pageSize) {
                        refreshLayout.setNoMoreData(false);
                    } else {
                        refreshLayout.setNoMoreData(true);
                    }

                    DistributionRecordFragment.this.page++;
                    records.addAll(data);
                } else {
                    // An empty response stops paging without advancing page, so the same page
                    // would be requested again.
                    refreshLayout.setNoMoreData(true);
                }
                refreshAdapter();
            }
        });
    }

    private class DistributionRecordAdapter extends CommonAdapter<DistributionRecordBean> {

        public DistributionRecordAdapter(Context context, List<DistributionRecordBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, DistributionRecordBean o, int position) {
            ImageView userIc = holder.findView(R.id.iv_user_ic);
            TextView userName = holder.findView(R.id.tv_user_name);
            TextView status = holder.findView(R.id.tv_status);
            ImageView image = holder.findView(R.id.iv_image);
            TextView title = holder.findView(R.id.tv_title);
            TextView price = holder.findView(R.id.tv_price);
            TextView time = holder.findView(R.id.tv_time);
            TextView moneyRate = holder.findView(R.id.tv_money_rate);
            TextView cancelCategory = holder.findView(R.id.tv_cancel_category);

            ViewHolder.loadImage(activity, userIc, o.portrait);
            userName.setText(o.nickname);
            // Status 1 shows "completed" and 2 shows "paid", both in one color. Any other value
            // shows "closed" in grey.
            if (o.status == 1) {
                status.setTextColor(Color.parseColor("#F34B4D"));
                status.setText("已完成");
            } else if (o.status == 2) {
                status.setTextColor(Color.parseColor("#F34B4D"));
                status.setText("已支付");
            } else {
                status.setTextColor(Color.parseColor("#999999"));
                status.setText("已关闭");
            }

            ViewHolder.loadRoundedImageDp(activity, image, o.cover, 8, 0);
            title.setText(o.title);
            price.setText("¥" + o.price);
            time.setText("返佣时间：" + o.finish_time);
            moneyRate.setText("¥" + o.commission);
        }
    }
}
