/*
 * Lets the user pick one description or notice entry from a paged server list and hand it back to
 * the calling screen. The "type" extra, default 1, chooses the title, the add-button label and the
 * type query parameter sent with every load. loadCourses fills courseList page by page through the
 * pull-to-refresh layout. Item clicks change selectedList, and refreshList redraws the empty view
 * and the rows from these two lists. Deleting a row goes through DeleteClickListener and
 * ConfirmDeleteClickListener, which fill the shared dialog fields and call deleteCourse; adding
 * opens AddIntroduceActivity and reloads page 1 when it returns OK.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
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
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.DescNoteBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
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

public class ChooseCourseActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private TextView addButton;

    /**
     * Inflated once in initDialogView and reused for every delete prompt; the package-private
     * dialog views below are filled by DeleteClickListener before each showing.
     */
    private View dialogView;
    TextView dialogMessage;
    TextView dialogTitle;
    LinearLayout dialogButtonLayout;
    private AppCompatButton cancelButton;
    AppCompatButton confirmButton;

    /**
     * Stays null until the first showCommonDialog call builds it; after that the same dialog is
     * shown again, so the cancel and confirm handlers check for null before dismissing.
     */
    AlertDialog dialog;

    private CourseAdapter courseAdapter;
    /**
     * Handed to the adapter once in refreshList and afterwards only changed in place through
     * clear, addAll and remove.
     */
    private ArrayList<DescNoteBean> courseList = new ArrayList<>();

    private int pageSize = 20;
    /**
     * Page to request next: loadCourses sets it to the requested page, and a non-empty result adds
     * one, so after page 1 returns 20 rows it holds 2 for the next load-more.
     */
    private int pageIndex = 1;
    /**
     * Read from the "type" intent extra; 1 picks the first title and label, any other value picks
     * the second, and the value is passed unchanged as the type query parameter.
     */
    private int type = 1;

    /**
     * Holds at most one entry because a click on a new row clears it before adding; it is returned
     * as the "selectList" extra.
     */
    private ArrayList<DescNoteBean> selectedList = new ArrayList<>();

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course);

        type = getIntent().getIntExtra("type", 1);

        initHeadBar();

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 700 is the request code used by the add button, and only an OK result reloads from page
        // 1 so that a newly added entry appears.
        if (resultCode == RESULT_OK && requestCode == 700) {
            loadCourses(1, type);
        }
    }

    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText(type == 1 ? "详情介绍" : "购买须知");
        headBar.setShadowVisible(true);

        headBar.setRightVisible(true);
        headBar.setRightTextColor(Color.parseColor("#F34B4D"));
        headBar.setRightText("确定");

        // Refuses with a toast while nothing is selected; otherwise returns the selection with
        // RESULT_OK and closes the screen.
        headBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedList.isEmpty()) {
                    ToastUtil.showToast("请先选择一项哦!");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("selectList", selectedList);
                setResult(RESULT_OK, intent);
                finishCurrent();
            }
        });
    }

    private void initViews() {
        addButton = (TextView) findViewById(R.id.tv_add);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.empty);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.background, R.color.colorPrimary);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);

        // A pull-down always restarts at page 1, which makes onSuccessParsed clear the rows before
        // adding the new page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadCourses(1, type);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageIndex already points past the last page that returned rows, so load-more
                // asks for the following page.
                loadCourses(pageIndex, type);
            }
        });

        // The first load goes through the refresh listener, so the refresh header animates and
        // onRequestDone finishes it.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row clears the selection, and tapping any other row
                // replaces it. Both the contains and remove calls rely on DescNoteBean's equals.
                DescNoteBean bean = courseList.get(position);
                if (selectedList.contains(bean)) {
                    selectedList.remove(bean);
                } else {
                    selectedList.clear();
                    selectedList.add(bean);
                }
                refreshList();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseCourseActivity.this, AddIntroduceActivity.class);
                intent.putExtra("type", type);
                startActivityForResultSafely(intent, 700);
            }
        });
        addButton.setText(this.type == 1 ? "新增介绍" : "新增须知");

        initDialogView();

        // Runs before any data arrives, so the first call shows the empty text and creates the
        // adapter on the still-empty list.
        refreshList();
    }

    /**
     * Only the cancel button is wired here; the confirm button's listener is replaced by each
     * DeleteClickListener click so it acts on that row.
     */
    private void initDialogView() {
        dialogView = View.inflate(this, R.layout.dialog_common, null);
        dialogTitle = dialogView.findViewById(R.id.title);
        dialogMessage = dialogView.findViewById(R.id.message);
        dialogButtonLayout = dialogView.findViewById(R.id.buttons);
        AppCompatEditText titleEdit = dialogView.findViewById(R.id.edit_text_deposit);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);
        confirmButton = dialogView.findViewById(R.id.btn_confirm);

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
     * The adapter is created on the first call and only notified on later calls, so the list is
     * never re-adapted.
     */
    private void refreshList() {
        if (courseList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (courseAdapter == null) {
            courseAdapter = new CourseAdapter(this, courseList, R.layout.item_course_choose);
            listView.setAdapter(courseAdapter);
        } else {
            courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-static so convert can read selectedList; every bind attaches a new DeleteClickListener
     * that captures the bean and position shown in that row.
     */
    class CourseAdapter extends CommonAdapter<DescNoteBean> {

        public CourseAdapter(Context context, List<DescNoteBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, DescNoteBean bean, int position) {
            ImageView leftView = (ImageView) holder.findView(R.id.iv_left);
            TextView titleView = (TextView) holder.findView(R.id.tv_title);
            TextView contentView = (TextView) holder.findView(R.id.tv_content);
            TextView rightView = (TextView) holder.findView(R.id.tv_right);

            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);

            // The selected state marks the row's check image from the current selection, which is
            // why every selection change calls refreshList.
            leftView.setSelected(selectedList.contains(bean));
            titleView.setText(bean.title);
            contentView.setText(bean.content);

            rightView.setOnClickListener(new DeleteClickListener(ChooseCourseActivity.this, bean, position));
        }
    }

    /**
     * Puts bean.id in place of ":id", so an id of "5" gives "/api.php/descAndNote/5". A loading
     * dialog is shown from request start until it is done.
     */
    final void deleteCourse(final DescNoteBean bean, final int position) {
        String url = "/api.php/descAndNote/:id".replace(":id", bean.id);
        HttpUtil.delete(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String json) {
                ToastUtil.showToast("已删除");
                // The row is removed by its entry. The entry is also dropped from the
                // selection so a deleted item cannot be returned.
                courseList.remove(bean);
                selectedList.remove(bean);
                refreshList();
            }
        });
    }

    /**
     * The dialog is created lazily and then reused. After show() its window width is set to 75% of
     * the display, e.g. 1080 px gives 810 px, and the window background is made transparent.
     */
    final void showCommonDialog() {
        if (dialog == null) {
            dialog = AlertDialogUtil.createBuilder(this)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
        }
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (display.getWidth() * 0.75);
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * pageNo is stored before the request so onSuccessParsed can tell a first-page load from
     * load-more; page 1 with type 1 requests "?page=1&pagesize=20&type=1".
     */
    public void loadCourses(final int pageNo, int type) {
        pageIndex = pageNo;
        String url = "/api.php/descAndNote?page=" + pageNo + "&pagesize=" + pageSize + "&type=" + type;
        HttpUtil.get(url, new JsonListCallback<DescNoteBean>(DescNoteBean.class) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestDone() {
                // The layout's state is read when the request ends, and only the animation that is
                // running, refresh or load-more, is finished.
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
                // Both animations are finished as failed whichever one started the load, and the
                // failure text is shown only when there are no rows left to display.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (courseList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(List<DescNoteBean> list) {
                // Only a first-page load replaces the rows; later pages are appended.
                if (pageIndex == 1) {
                    courseList.clear();
                }
                if (list != null && list.size() > 0) {
                    // A full page of 20 keeps load-more enabled, while a shorter page such as 7
                    // rows, or an empty or null result, marks no more data. pageIndex grows only
                    // on a non-empty page, so the next load-more retries the same page.
                    refreshLayout.setNoMoreData(list.size() >= pageSize ? false : true);
                    pageIndex++;
                    courseList.addAll(list);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }
        });
    }
}
