/*
 * Shows a pull-to-refresh, paged list of poster categories for the category id passed in the
 * fragment arguments, with each row expanding into a grid of posters. A refresh or load-more
 * gesture calls loadPosters, whose callback merges the returned page into the shared posters list
 * and then calls refreshView, which toggles the empty message and either creates the adapter or
 * notifies it. Tapping a category header flips that bean's isClose flag and redraws the list.
 * Tapping a poster opens its detail screen with request code 200, and a RESULT_OK return triggers
 * a fresh refresh from page 1.
 */
package com.evtenix.preschooleducation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.PosterListDetailActivity;
import com.evtenix.preschooleducation.activity.PosterManagerActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.PosterBean;
import com.evtenix.preschooleducation.bean.PosterListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.ScrollGridView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PosterFragment extends BaseFragment {
    private PosterManagerActivity activity;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private String categoryId;
    private int pageSize = 20;
    /**
     * Next page number to request; it is set by every loadPosters call and advanced only after a
     * successful, non-empty response.
     */
    private int page = 1;
    private PosterAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so the callbacks mutate it in place and
     * only need notifyDataSetChanged to show the change.
     */
    private ArrayList<PosterListBean> posters = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PosterManagerActivity, otherwise this cast throws ClassCastException
        // during attach.
        activity = (PosterManagerActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poster, container, false);
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("categoryId");
        }
        initView(view);
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.emptyView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.main, R.color.black2);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down restarts at page 1; the success callback sees page 1 and clears the
                // old rows before adding the new ones.
                loadPosters(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more passes the stored page, which already points one past the last page
                // received, e.g. 2 after page 1 arrived.
                loadPosters(page);
            }
        });
        // autoRefresh shows the header animation and fires onRefresh, so the first data load
        // happens here rather than in onViewCreated.
        refreshLayout.autoRefresh();
    }

    private void loadPosters(int page) {
        // The page is stored before the request so the callbacks can tell a first-page load (clear
        // the list) from an append.
        this.page = page;
        // With pageSize 20, page 1 and categoryId "5", this requests
        // /api.php/api/poster?pagesize=20&page=1&poster_category_pid=5.
        HttpUtil.get("/api.php/api/poster" + "?pagesize=" + pageSize + "&page=" + page + "&poster_category_pid=" + categoryId, new JsonListCallback<PosterListBean>(PosterListBean.class) {
            @Override
            public void onRequestDone() {
                // Only the animation that is actually running is finished; the two states are
                // checked separately because refresh and load-more use different finish calls.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccessParsed(List<PosterListBean> data) {
                if (PosterFragment.this.page == 1) {
                    posters.clear();
                }
                if (data != null && data.size() > 0) {
                    // A full page of 20 items leaves load-more enabled; a short page such as 13
                    // items marks no more data, so the footer stops asking for further pages.
                    refreshLayout.setNoMoreData(data.size() >= pageSize ? false : true);
                    // The page advances only here, so an empty or failed response leaves it
                    // unchanged and a later load-more retries the same number.
                    PosterFragment.this.page = PosterFragment.this.page + 1;
                    posters.addAll(data);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshView();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errCode, String errorInfo) {
                super.onErrorHandled(errCode, errorInfo);
                // Both animations are finished as failed whichever one was running; the page is
                // not advanced, so a retry asks for the same page again.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // On failure, rows that are already loaded stay visible, and the error text
                // appears only when there is nothing else to show.
                if (posters.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Called after each successful load and after each header tap; the adapter is created lazily
     * on the first call and reused afterwards.
     */
    private void refreshView() {
        if (posters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new PosterAdapter(activity, posters, R.layout.item_poster_category);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one category row: a header with title and arrow, and a nested grid of that category's
     * posters.
     */
    private class PosterAdapter extends CommonAdapter<PosterListBean> {

        public PosterAdapter(Context context, List<PosterListBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, PosterListBean item, int position) {
            LinearLayout item_category = viewHolder.findView(R.id.item_category);
            TextView tvTitle = viewHolder.findView(R.id.tvTitle);
            ImageView ivDropList = viewHolder.findView(R.id.ivDropList);
            GridView gridView = (ScrollGridView) viewHolder.findView(R.id.gridView);
            tvTitle.setText(item.title);
            // When collapsed, the arrow points up and the grid is hidden; when expanded, the grid
            // is shown only if the category has posters.
            if (item.isClose) {
                ivDropList.setImageResource(R.drawable.list_up);
                gridView.setVisibility(View.GONE);
            } else {
                ivDropList.setImageResource(R.drawable.list_down);
                if (item.list != null && !item.list.isEmpty()) {
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.GONE);
                }
            }
            item_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open/closed state is kept on the bean rather than on the view, so
                    // recycled row views draw each category correctly.
                    item.isClose = !item.isClose;
                    // Redrawing the whole list rebinds this row with the new isClose value.
                    refreshView();
                }
            });


            if (item.list != null) {
                // A new inner adapter is built each time the row is bound, backed directly by this
                // category's item.list.
                gridView.setAdapter(new CommonAdapter<PosterBean>(activity, item.list, R.layout.item_poster) {
                    @Override
                    public void convert(ViewHolder viewHolder, PosterBean posterBean, int position) {
                        ImageView img = viewHolder.findView(R.id.img);
                        TextView surplus_number = viewHolder.findView(R.id.surplus_number);
                        TextView tvTitle = viewHolder.findView(R.id.tvTitle);
                        TextView tvPrice = viewHolder.findView(R.id.tvPrice);
                        ViewHolder.loadRoundedImageDp(activity, img, posterBean.cover, 10, 0);
                        tvTitle.setText(posterBean.name);
                        tvPrice.setText("¥" + posterBean.base_price);
                        // The remaining-uses label is hidden when the count is empty or the string
                        // "0"; otherwise it shows the count.
                        if (TextUtils.isEmpty(posterBean.surplus_number) || TextUtils.equals("0", posterBean.surplus_number)) {
                            surplus_number.setVisibility(View.GONE);
                        } else {
                            surplus_number.setVisibility(View.VISIBLE);
                            surplus_number.setText("剩余使用次数: " + posterBean.surplus_number + "次");
                        }
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes item.list directly, which matches the grid
                        // because the inner adapter is backed by the same list.
                        PosterBean posterBean = item.list.get(position);
                        Intent intent = new Intent(activity, PosterListDetailActivity.class);
                        intent.putExtra("bean", posterBean);
                        // Request code 200 is the one checked in onActivityResult to decide
                        // whether to reload.
                        startActivityForResultSafely(intent, 200);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the poster detail screen reloads the list, starting again
        // from page 1.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }
}
