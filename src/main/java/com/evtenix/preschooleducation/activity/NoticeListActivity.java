/*
 * Lists the messages of one type with pull-to-refresh and load-more. Both listeners call
 * loadNotices: refresh asks for page 1 and load-more asks for the stored next page, and
 * autoRefresh starts the first load. Each response adds rows to the notices list that the adapter
 * reads, and a page-1 response clears that list first. A row with is_read 0 shows an unread dot,
 * and tapping a row clears the dot locally before opening NoticeDetailActivity. The empty view
 * shows either a no-data text or, when a load fails with no rows, a retry text.
 */
package com.evtenix.preschooleducation.activity;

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
import com.evtenix.preschooleducation.bean.NoticeListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * Messages of one category, the "type" extra as a String ("1" or "2"), page by page. A row opens
 * NoticeDetailActivity with its "id".
 */
public class NoticeListActivity extends BaseActivity {

    /**
     * Sent unchanged as the type query parameter, so a missing extra becomes the text "null" in
     * the URL.
     */
    private String type;
    /**
     * Rows asked for per page; a response with fewer rows than this counts as the last page.
     */
    private int pageSize = 20;
    /**
     * Next page to request; it advances only after a non-empty page.
     */
    private int page = 1;
    /**
     * The adapter reads this same list, and rows are only cleared or added in place, so the
     * adapter always sees the current rows.
     */
    private ArrayList<NoticeListBean.NoticeBean> notices = new ArrayList<>();
    private CommonAdapter<NoticeListBean.NoticeBean> adapter;
    private RefreshLayout refreshLayout;
    private TextView emptyView;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        type = getIntent().getStringExtra("type");
        getHeadBar().setTitleText("消息列表");
        emptyView = findViewById(R.id.emptyView);
        ListView listView = findViewById(R.id.listView);
        adapter = new CommonAdapter<NoticeListBean.NoticeBean>(this, notices, R.layout.item_notice_list) {
            @Override
            public void convert(ViewHolder holder, NoticeListBean.NoticeBean item, int position) {
                ((TextView) holder.findView(R.id.text_title)).setText(item.title);
                ((TextView) holder.findView(R.id.text_time)).setText(item.create_time);
                // is_read 0 shows the unread dot, and any other value hides it.
                holder.findView(R.id.view_unread).setVisibility(item.is_read == 0 ? View.VISIBLE : View.GONE);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeListBean.NoticeBean item = notices.get(position);
                // The detail request marks it read on the server; the row follows at once.
                item.is_read = 1;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
                intent.putExtra("id", item.id);
                startActivitySafely(intent);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.white);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always asks for page 1, but page is reset only when that response has
                // rows.
                loadNotices(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last non-empty one: after pages 1 and 2 came back
                // with rows, page is 3.
                loadNotices(page);
            }
        });
        // autoRefresh fires the refresh listener, so the first load takes the same path as a pull.
        refreshLayout.autoRefresh();
    }

    private void loadNotices(final int p) {
        // For example, page 2 of type "1" requests /api.php/api/message?page=2&pagesize=20&type=1.
        HttpUtil.get("/api.php/api/message?page=" + p + "&pagesize=" + pageSize + "&type=" + type,
                new JsonObjectCallback<NoticeListBean>(NoticeListBean.class) {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestDone() {
                        // Both indicators are finished here, whichever listener started the load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSuccessParsed(NoticeListBean bean) {
                        // Page 1 replaces the rows; a short or empty page ends loading more.
                        if (p == 1) {
                            notices.clear();
                        }
                        if (bean != null && bean.list != null && bean.list.size() > 0) {
                            // With pageSize 20, a page of 20 rows keeps load-more on, and a page
                            // of 7 rows turns it off.
                            refreshLayout.setNoMoreData(bean.list.size() < pageSize);
                            // page is set from p rather than incremented, so a page-1 refresh with
                            // rows puts it back to 2.
                            page = p + 1;
                            notices.addAll(bean.list);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        // The no-data text is set on every success, so it replaces a failure text
                        // left by an earlier attempt.
                        emptyView.setText("暂无数据哦~");
                        emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onErrorHandled(BaseHttpCallBack.ErrorCode code, String errStr) {
                        // Rows already loaded stay; the failure text shows only on an empty list.
                        if (notices.isEmpty()) {
                            emptyView.setText("数据加载失败,请刷新重试!");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
