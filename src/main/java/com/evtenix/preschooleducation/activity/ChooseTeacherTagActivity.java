/*
 * Lets the user pick a teacher tag from a paged server list and returns the chosen tag to the
 * calling screen. A pull-to-refresh layout drives loading: refreshing requests page 1 and loading
 * more requests the page held in currentPage. Each request goes through loadTags, whose callback
 * merges the results into tagList, tells the layout whether more pages exist and calls updateList
 * to redraw. Tapping a row puts that tag in the result intent as "selectTag" with RESULT_OK and
 * closes the screen.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.TeacherTagBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

public class ChooseTeacherTagActivity extends BaseActivity {
    private ListView listView;
    private TeacherTagAdapter adapter;
    /**
     * The adapter holds this same list object. It is only cleared and appended, never reassigned,
     * so notifyDataSetChanged in updateList always sees the current rows.
     */
    private ArrayList<TeacherTagBean> tagList = new ArrayList();
    private TextView emptyView;
    /**
     * Rows requested per page. A page with fewer rows than this is taken as the last one.
     */
    private int pageSize = 20;
    /**
     * Page number of the next request. loadTags sets it before sending, and a successful non-empty
     * response moves it one page ahead.
     */
    private int currentPage = 1;
    private RefreshLayout refreshLayout;

    /**
     * Redraws the list after tagList changes. The empty view is shown with a no-data message when
     * nothing is loaded, and hidden otherwise.
     */
    private void updateList() {
        if (tagList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is built on the first call only; later calls just notify it, because it
        // already wraps tagList.
        if (adapter == null) {
            adapter = new TeacherTagAdapter(this, tagList, R.layout.item_teacher_tag);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("标签选择");
        headBar.setShadowVisible(true);
    }

    private void initViews() {
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.emptyView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.theme_otherColor, R.color.textBlackBg);
        MaterialHeader materialHeader = new MaterialHeader(this);
        refreshLayout.setRefreshHeader(materialHeader);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // With auto load-more on, scrolling to the bottom fires onLoadMore by itself, without a
        // pull gesture.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts at page 1, so onSuccessParsed clears the old rows before
                // adding the new ones.
                loadTags(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // After a full page, currentPage already points to the next page. For example,
                // page 1 returns 20 rows, so currentPage becomes 2 and this requests page 2.
                loadTags(currentPage);
            }
        });
        // Starts the first load by running onRefresh, which calls loadTags(1).
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position indexes tagList directly.
                TeacherTagBean bean = tagList.get(position);
                Intent intent = new Intent();
                intent.putExtra("selectTag", bean);
                setResult(RESULT_OK, intent);
                finishCurrent();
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
        setContentView(R.layout.activity_choose_teacher_tag);
        initHeadBar();
        initViews();
    }

    /**
     * Requests one page of tags. The callback reads currentPage to decide whether to replace or
     * append rows, so two overlapping requests can see each other's page value.
     */
    public void loadTags(final int page) {
        // Stored before the request so the callback knows whether this was a first-page load.
        currentPage = page;
        String url = "/api.php/teacherTag?page=" + page + "&pagesize=" + pageSize;
        HttpUtil.get(url, new JsonListCallback<TeacherTagBean>(TeacherTagBean.class) {
            @Override
            public void onRequestDone() {
                // Only the animation that is actually running is finished, and the state decides
                // which one that is.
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
            public void onSuccessParsed(List<TeacherTagBean> data) {
                if (currentPage == 1) {
                    // A page-1 result replaces the whole list, both on the first load and on a
                    // later refresh.
                    tagList.clear();
                }
                if (data != null && data.size() > 0) {
                    // A full page (20 rows) keeps load-more enabled. A short page, such as 7 rows,
                    // marks the end of the data. An empty or null page also ends paging and leaves
                    // currentPage unchanged.
                    refreshLayout.setNoMoreData(data.size() >= pageSize ? false : true);
                    currentPage++;
                    tagList.addAll(data);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                updateList();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, @Nullable String errorMsg) {
                super.onErrorHandled(errorCode, errorMsg);
                // Both animations are stopped with a failed status, because it is not tracked
                // which one started this request.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // The failure message appears only when nothing is shown yet; rows that are
                // already loaded stay visible.
                if (tagList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds each row layout by writing the tag's name into its itemName text view.
     */
    private class TeacherTagAdapter extends CommonAdapter<TeacherTagBean> {
        public TeacherTagAdapter(Context context, List<TeacherTagBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, TeacherTagBean bean, int position) {
            TextView itemName = (TextView) holder.findView(R.id.itemName);
            itemName.setText(bean.name);
        }
    }
}
