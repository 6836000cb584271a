/*
 * Shows one status's poster application records in a paged grid with pull-to-refresh and
 * load-more, and opens a record's detail screen on tap. The status comes from the fragment
 * arguments and is sent as order_status in every request. loadPosters fetches a page, and its
 * callback replaces or appends to the shared posters list and moves page forward. updateAdapter
 * then redraws the grid and the empty message.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.MyPosterApplyRecordActivity;
import com.evtenix.preschooleducation.activity.PosterApplyRecordDetailActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.PosterBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PosterApplyRecordFragment extends BaseFragment {
    private MyPosterApplyRecordActivity activity;
    // 列表对应的订单状态，由参数 type 传入
    private int type;
    private GridView gridView;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    /**
     * page is the next page to request: loadPosters sets it to the page it asks for, and a
     * non-empty reply adds one, so after the first page of 20 rows it is 2.
     */
    private int pageSize = 20, page = 1;
    /**
     * Backing list for the grid and for item clicks. It is cleared only when a page-1 reply
     * arrives, so old rows stay on screen until fresh data comes in.
     */
    private ArrayList<PosterBean> posters = new ArrayList<>();
    private PosterAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poster_apply_record, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be MyPosterApplyRecordActivity, or attaching throws
        // ClassCastException. The activity is the context for the adapter, the refresh header and
        // footer, and the intents.
        activity = (MyPosterApplyRecordActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // A missing key gives 2, and with no arguments bundle at all type stays 0; any value
            // other than 1 shows the 已回复 badge in the grid.
            type = b.getInt("type", 2);
        }
        initViews(view);
    }

    @Override
    public void initImmersionBar() {

    }

    /**
     * Shows the empty text when posters has no rows. The adapter is built only on the first call,
     * on the same posters list; later calls just notify it.
     */
    private void updateAdapter() {
        if (posters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else emptyView.setVisibility(View.GONE);

        if (adapter == null) {
            adapter = new PosterAdapter(activity, posters, R.layout.item_poter_apply_record);
            gridView.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();

    }

    private void initViews(View view) {
        gridView = view.findViewById(R.id.gridView);
        emptyView = view.findViewById(R.id.emptyView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.category_blue);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPosters(1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Uses the current page field, which a successful load has already moved one past
                // the last page fetched.
                loadPosters(page);
            }
        });
        // This starts onRefresh, which calls loadPosters(1), so the first load happens here and
        // not in initImmersionBar().
        refreshLayout.autoRefresh();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes posters directly, so the grid must show posters in list order.
                PosterBean bean = posters.get(position);
                Intent intent = new Intent(activity, PosterApplyRecordDetailActivity.class);
                intent.putExtra("posterBean", bean);
                intent.putExtra("type", type);
                startActivitySafely(intent);
            }
        });
    }

    private void loadPosters(int page) {
        // The field must be set before the request, because onSuccessParsed reads it to decide
        // whether to clear the list.
        this.page = page;
        String url = "/api.php/api/poster/order?pagesize=" + pageSize + "&page=" + page + "&order_status=" + type;
        HttpUtil.get(url, new JsonListCallback<PosterBean>(PosterBean.class) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestDone() {
                // Each state is checked separately, so only the finish call that matches the
                // gesture in progress runs; an idle layout is left alone.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }

                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccessParsed(List<PosterBean> beans) {
                // Page 1 means a refresh, so the old rows are dropped before the new ones are
                // added.
                if (PosterApplyRecordFragment.this.page == 1) {
                    posters.clear();
                }

                // An empty or null reply ends paging and leaves page unchanged, so a later
                // load-more would ask for the same page again.
                if (beans == null || beans.size() <= 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    // A short page also ends paging. For example, 15 items with pageSize 20 gives
                    // 15 < 20, so there is no more data, while exactly 20 keeps load-more on.
                    refreshLayout.setNoMoreData(beans.size() < pageSize);
                    PosterApplyRecordFragment.this.page++;
                    posters.addAll(beans);
                }

                updateAdapter();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode code, String msg) {
                super.onErrorHandled(code, msg);
                // Both finish calls run with false whichever gesture failed, marking the refresh
                // or the load as failed.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // The failure text only replaces an empty grid; rows already loaded stay visible.
                if (posters.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else emptyView.setVisibility(View.GONE);
            }
        });
    }

    private class PosterAdapter extends CommonAdapter<PosterBean> {

        public PosterAdapter(Context context, List<PosterBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, PosterBean bean, int position) {
            ImageView cover = holder.findView(R.id.cover);
            TextView name = holder.findView(R.id.name);
            TextView typeView = holder.findView(R.id.type);
            ViewHolder.loadRoundedImageDp(activity, cover, bean.cover, 10, 0);
            name.setText(bean.name);

            String typeStr;
            // The badge follows the fragment's type, not a field of the bean, so every row in one
            // fragment shows the same badge.
            if (type == 1) {
                // 审核中
                typeView.setBackgroundResource(R.drawable.poster_finished_bg);
                typeStr = "审核中";
            } else {
                // 已回复
                typeView.setBackgroundResource(R.drawable.poster_wait_bg);
                typeStr = "已回复";
            }
            typeView.setText(typeStr);
        }
    }
}
