/*
 * Lists distributors in pages of pageSize, with pull-to-refresh and load-more, plus overall totals
 * from a separate statistic request. A refresh reloads page 1 and the statistics; load-more
 * requests currentPage, which the success callback advances after every non-empty page. The
 * distributors list is shared by the loader, the adapter and the row click handler. refreshList
 * switches the empty message and creates the adapter only once. Tapping a row opens
 * DistributionDetailActivity with that bean, and tv_more opens DistributionMoreActivity.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.DistributeStatisticBean;
import com.evtenix.preschooleducation.bean.DistributionManagerBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DistributionManagerActivity extends BaseActivity {

    private TextView totalPriceView;
    private TextView totalNumberView;
    private ScrollListView listView;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private DistributionAdapter adapter;
    /**
     * Mutated in place and never reassigned: cleared on page 1, appended on later pages, and
     * handed to the adapter on its first creation.
     */
    private ArrayList<DistributionManagerBean> distributors = new ArrayList<>();
    private int pageSize = 20;
    /**
     * The next page to request. For example, after page 1 returns 20 items it becomes 2, so the
     * next load-more asks for page 2.
     */
    private int currentPage = 1;

    private void loadStatistic() {
        // The start and done hooks are left empty, and a null result keeps whatever totals are
        // already shown.
        HttpUtil.get("/api.php/distribution/statistic", new JsonObjectCallback<DistributeStatisticBean>(DistributeStatisticBean.class) {
            @Override
            public void onRequestDone() {

            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onSuccessParsed(DistributeStatisticBean result) {
                if (result != null) {
                    totalPriceView.setText(result.total_price);
                    totalNumberView.setText(result.total_number);
                }
            }

        });
    }

    /**
     * Runs once during setup, before any data (so the empty message shows at first), and again
     * after each successful page.
     */
    private void refreshList() {
        if (distributors.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new DistributionAdapter(this, distributors, R.layout.adapter_item_distribution);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void initTitle() {
        getHeadBar().setTitleText("分销管理");
    }

    private void initViews() {
        TextView moreView = findViewById(R.id.tv_more);
        totalPriceView = findViewById(R.id.tv_total_price);
        totalNumberView = findViewById(R.id.tv_total_number);
        listView = findViewById(R.id.lv_view);
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = findViewById(R.id.smart_refresh_view);
        // The header, the footer, auto load-more and load-more on a short list are all enabled, so
        // scrolling near the end or pulling up triggers onLoadMore.
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.black_textColor);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Restarts paging at 1 and refreshes the totals, because page 1 replaces the whole
                // list.
                loadPage(1);
                loadStatistic();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadPage(currentPage);
            }
        });
        // The first load is the programmatic refresh, which goes through onRefresh and so also
        // loads the statistics.
        refreshLayout.autoRefresh();
        // Creates the adapter right away with the still-empty list, so the list view has an
        // adapter before any response arrives.
        refreshList();
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(DistributionMoreActivity.class);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DistributionManagerActivity.this, DistributionDetailActivity.class);
                // Passed under "bean", the key DistributionDetailActivity reads back with
                // getSerializableExtra.
                intent.putExtra("bean", (Serializable) distributors.get(position));
                startActivitySafely(intent);
            }
        });
    }

    private void loadPage(int page) {
        // Stored before the request so onSuccessParsed can tell whether this response is for page
        // 1 and should replace the list.
        currentPage = page;
        HttpUtil.get("/api.php/distribution?page=" + page + "&pagesize=" + pageSize, new JsonListCallback<DistributionManagerBean>(DistributionManagerBean.class) {
            @Override
            public void onRequestDone() {
                // Each finish call is made only when the layout is in the matching state, so a
                // refresh does not close a load-more and the reverse.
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
                // On failure both indicators end as failed and the items already loaded stay; the
                // failure text appears only when nothing is shown.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (distributors.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onSuccessParsed(List<DistributionManagerBean> result) {
                // Page 1 clears the list even when the result is empty, so a refresh that returns
                // nothing shows the empty message.
                if (currentPage == 1) {
                    distributors.clear();
                }
                if (result != null && result.size() > 0) {
                    // A full page means more may follow. For example, 20 items keep load-more on,
                    // and 13 items set no-more-data; currentPage advances only when the page was
                    // non-empty.
                    refreshLayout.setNoMoreData(result.size() >= pageSize ? false : true);
                    currentPage++;
                    distributors.addAll(result);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }


        });
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_manager);
        initTitle();
        initViews();
    }

    /**
     * Binds each row from its DistributionManagerBean with the same fields and labels as the
     * detail screen's header.
     */
    private class DistributionAdapter extends CommonAdapter<DistributionManagerBean> {


        public DistributionAdapter(Context context, List<DistributionManagerBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, DistributionManagerBean item, int position) {
            ImageView portraitView = holder.findView(R.id.iv_portrait);
            TextView nicknameView = holder.findView(R.id.tv_nickname);
            TextView mobileView = holder.findView(R.id.tv_mobile);
            TextView numberView = holder.findView(R.id.tv_number);
            TextView priceView = holder.findView(R.id.tv_price);
            ViewHolder.loadImage(DistributionManagerActivity.this, portraitView, item.portrait);
            nicknameView.setText(item.nickname);
            mobileView.setText(item.mobile);
            numberView.setText("分销总量：" + item.total_number);
            priceView.setText("分销总额：¥" + item.total_price);
        }
    }
}
