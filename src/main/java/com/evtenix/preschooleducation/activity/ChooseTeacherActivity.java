/*
 * Pages through teachers from the server and lets the user pick any number of them, returning them
 * as the "selectTeacher" extra. Paging works as in the course picker: refresh loads page 1 and
 * clears the list, load-more requests pageIndex, and each non-empty page advances it. Item clicks
 * toggle teachers in selectedList, and refreshList redraws the rows with their check state.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.TeacherBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseTeacherActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    private TextView confirmButton;

    private RefreshLayout refreshLayout;
    private ArrayList<TeacherBean> teacherList = new ArrayList<>();
    private TeacherAdapter adapter;

    private int pageSize = 20;
    /**
     * Next page to request; set at the start of each load and increased after a non-empty page.
     */
    private int pageIndex = 1;
    /**
     * Nothing in this class assigns it after initialisation, so every request sends is_shelf=1.
     */
    private int type = 1;

    /**
     * Unlimited multi-selection kept in click order; the confirm button returns it as is.
     */
    private ArrayList<TeacherBean> selectedList = new ArrayList<>();

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_teacher);

        initHeadBar();
        initViews();
    }

    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("选择老师");
        headBar.setShadowVisible(true);
    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.empty);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.background, R.color.colorPrimary);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);

        // Pull-down restarts at page 1 so onSuccessParsed replaces the rows.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadTeachers(1, type);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadTeachers(pageIndex, type);
            }
        });

        // Starts the first load through the refresh listener.
        refreshLayout.autoRefresh();

        // Tapping toggles the teacher in or out of the selection without limit; contains and
        // remove rely on TeacherBean's equals.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeacherBean bean = teacherList.get(position);
                if (selectedList.contains(bean)) {
                    selectedList.remove(bean);
                } else {
                    selectedList.add(bean);
                }
                refreshList();
            }
        });

        // Blocks with a toast while nothing is selected; otherwise returns the whole selection
        // with RESULT_OK and closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedList.isEmpty()) {
                    ToastUtil.showToast("请选择老师");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("selectTeacher", selectedList);
                setResult(RESULT_OK, intent);
                finishCurrent();
            }
        });

        // Shows the empty text and creates the adapter before the first page arrives.
        refreshList();
    }

    private void refreshList() {
        if (teacherList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new TeacherAdapter(this, teacherList, R.layout.item_choose_teacher);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner class so convert can read selectedList for each row's check mark.
     */
    private class TeacherAdapter extends CommonAdapter<TeacherBean> {

        public TeacherAdapter(Context context, List<TeacherBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, TeacherBean bean, int position) {
            ImageView checkView = (ImageView) holder.findView(R.id.iv_left);
            ImageView portrait = (ImageView) holder.findView(R.id.iv_portrait);
            TextView name = (TextView) holder.findView(R.id.tv_name);
            TextView desc = (TextView) holder.findView(R.id.tv_desc);

            ViewHolder.loadImage(ChooseTeacherActivity.this, portrait, bean.portrait);
            name.setText(bean.name);
            // The subtitle joins position and teaching years with " | " and appends a
            // years-of-teaching suffix to the number.
            desc.setText(bean.position + " | " + bean.teaching_years + "年教龄");

            checkView.setVisibility(View.VISIBLE);
            // The check image always shows, and its selected state follows selectedList, so every
            // toggle calls refreshList.
            checkView.setSelected(selectedList.contains(bean));
        }
    }

    /**
     * A request for page 2 sends "?page=2&pagesize=20&is_shelf=1", since type is always 1.
     */
    public void loadTeachers(final int pageNo, int type) {
        pageIndex = pageNo;
        String url = "/api.php/teacher?page=" + pageNo + "&pagesize=" + pageSize + "&is_shelf=" + type;
        HttpUtil.get(url, new JsonListCallback<TeacherBean>(TeacherBean.class) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestDone() {
                // Finishes only the animation that is running when the request ends.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String message) {
                super.onErrorHandled(errorCode, message);
                // Both animations are finished as failed, and the failure text shows only when the
                // list is empty.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (teacherList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(List<TeacherBean> list) {
                // A first-page load clears the old rows before adding.
                if (pageIndex == 1) {
                    teacherList.clear();
                }
                if (list != null && list.size() > 0) {
                    // Fewer than 20 rows, or none, marks no more data; pageIndex advances only on
                    // a non-empty page.
                    refreshLayout.setNoMoreData(list.size() >= pageSize ? false : true);
                    pageIndex++;
                    teacherList.addAll(list);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }
        });
    }
}
