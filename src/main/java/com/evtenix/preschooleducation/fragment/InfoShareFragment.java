/*
 * Shows a paged list of shared articles as a child of HomeFragment, which owns the pull-to-refresh
 * layout. HomeFragment calls loadPage(1) on refresh and loadPage(page) on load-more. Each
 * successful page is appended to infoList, advances page, sets isLastPage and calls
 * homeFragment.resetRefreshState. After that, updateList shows the empty message or refreshes the
 * adapter. Tapping a row opens InfoShareDetailActivity with that item.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.InfoShareDetailActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.InfoShareBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class InfoShareFragment extends BaseFragment {

    /**
     * Set in onAttach; used as the context for intents, the adapter and image loading.
     */
    private BaseActivity hostActivity;
    /**
     * Set in onViewCreated, and every loadPage callback uses it, so loadPage must not run before
     * the view exists.
     */
    private HomeFragment homeFragment;
    private ScrollListView listView;
    /**
     * The adapter holds this same list, so notifyDataSetChanged is enough after it changes.
     */
    private ArrayList<InfoShareBean> infoList = new ArrayList<>();
    private TextView emptyView;
    private InfoShareAdapter adapter;
    private int pageSize = 20;
    /**
     * The next page to request. It starts at 1 and is raised by one after each non-empty response.
     */
    public int page = 1;
    /**
     * Starts true; each response resets it, and HomeFragment reads it through resetRefreshState.
     */
    public boolean isLastPage = true;

    private void initViews(View view) {
        listView = view.findViewById(R.id.listView);
        listView.setFocusable(false);
        emptyView = view.findViewById(R.id.text_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(hostActivity, InfoShareDetailActivity.class);
                // The position indexes infoList directly, and the item goes in as a Serializable
                // extra.
                intent.putExtra("info", (Serializable) infoList.get(position));
                startActivitySafely(intent);
            }
        });
    }


    /**
     * Shows the empty message when the list is empty. The adapter is created on the first call and
     * only notified on later calls.
     */
    private void updateList() {
        if (infoList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new InfoShareAdapter(hostActivity, infoList, R.layout.item_info_share);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires this fragment to be added as a child of HomeFragment.
        homeFragment = (HomeFragment) getParentFragment();
        initViews(view);
    }

    private class InfoShareAdapter extends CommonAdapter<InfoShareBean> {

        public InfoShareAdapter(Context context, List<InfoShareBean> data, int layoutRes) {
            super(context, data, layoutRes);
        }

        @Override
        public void convert(ViewHolder holder, InfoShareBean data, int pos) {
            TextView titleView = (TextView) holder.findView(R.id.text_title);
            TextView timeView = (TextView) holder.findView(R.id.text_time);
            ImageView coverView = (ImageView) holder.findView(R.id.img_cover);
            titleView.setText(data.title);
            timeView.setText(data.create_time);
            // Loads the cover with 8 dp rounded corners.
            ViewHolder.loadRoundedImageDp(hostActivity, coverView, data.cover, 8, 0);
        }
    }

    public void loadPage(int p) {
        // The page is stored before the request, so the callback's page == 1 test refers to the
        // page that was just requested.
        this.page = p;
        HttpUtil.get("/api.php/news?page=" + p + "&pagesize=" + pageSize, new JsonListCallback<InfoShareBean>(InfoShareBean.class) {

            @Override
            public void onRequestStart() {
                // Ends the refresh or load-more animation as soon as the request starts, not when
                // it finishes.
                if (homeFragment.refreshLayout.getState() == RefreshState.Refreshing)
                    homeFragment.refreshLayout.finishRefresh();
                if (homeFragment.refreshLayout.getState() == RefreshState.Loading)
                    homeFragment.refreshLayout.finishLoadMore();
            }

            @Override
            public void onRequestDone() {
            }

            @Override
            public void onSuccessParsed(List<InfoShareBean> list) {
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) infoList.clear();
                if (list != null && list.size() > 0) {
                    // With pageSize 20, a page of 13 items sets isLastPage true, and a full page
                    // of 20 keeps loading open and moves page, for example from 1 to 2.
                    isLastPage = list.size() < pageSize;
                    page++;
                    infoList.addAll(list);
                } else {
                    isLastPage = true;
                }
                homeFragment.resetRefreshState();
                updateList();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errCode, String errMsg) {
                super.onErrorHandled(errCode, errMsg);
                // Both animations end marked as failed. The error message is shown only when there
                // is nothing already listed.
                homeFragment.refreshLayout.finishRefresh(false);
                homeFragment.refreshLayout.finishLoadMore(false);
                if (infoList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
