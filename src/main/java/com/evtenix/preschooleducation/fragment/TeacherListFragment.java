/*
 * Shows a page-by-page list of teachers inside a TeacherMienActivity, where the "type" argument
 * picks which shelf state is fetched and how each row behaves. Pull-to-refresh and load-more both
 * go through loadTeachers, which fills the shared teachers list and then calls updateList to
 * redraw. Each row's delete and shelf buttons open one reused confirm dialog whose confirm button
 * is rebound on every tap, so it acts on the row tapped last. Confirming calls deleteTeacher or
 * toggleShelf, which change teachers only after the server replies. initDialogView runs in
 * initView, before any row exists, because the row listeners write into the dialog's views.
 */
package com.evtenix.preschooleducation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.daimajia.swipe.SwipeLayout;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.AddTeacherFirstStepActivity;
import com.evtenix.preschooleducation.activity.TeacherMienActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.TeacherBean;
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

public class TeacherListFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    /**
     * Set in onAttach by casting the host context, and used as the Context for headers, the
     * dialog, the adapter and image loading.
     */
    private TeacherMienActivity activity;
    /**
     * Rows shown by the adapter: cleared only when a page-1 result arrives, appended on later
     * pages, and trimmed by position after a delete or a shelf change.
     */
    private ArrayList<TeacherBean> teachers = new ArrayList<>();
    private TeacherAdapter adapter;
    /**
     * Inflated once in initDialogView and shared by every delete and shelf prompt; the dialog
     * fields below point into it.
     */
    private View dialogView;
    TextView dialogTitle;
    TextView dialogMessage;
    LinearLayout dialogButtons;
    AppCompatButton confirmButton;
    private AppCompatButton cancelButton;
    /**
     * Created lazily on the first showDialog call and then reused for every prompt.
     */
    AlertDialog dialog;

    private int pageSize = 20;
    /**
     * Next page to request: loadTeachers sets it to the requested number, and onSuccessParsed
     * increments it after each non-empty page.
     */
    private int page = 1;

    /**
     * Read by the adapter and by the listeners; it stays 0 when the fragment has no arguments,
     * because onViewCreated sets it only from a bundle.
     */
    int type; //0: 预发布 1：已发布


    @Override
    public void initImmersionBar() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads from page 1, whatever the request code; the edit screen is started
        // with code 101.
        if (resultCode == Activity.RESULT_OK) {
            loadTeachers(1, type);
        }
    }

    class TeacherAdapter extends CommonAdapter<TeacherBean> {
        public TeacherAdapter(Context context, List<TeacherBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final TeacherBean bean, final int position) {
            SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.swipe);
            TextView shelfToggle = (TextView) holder.findView(R.id.shelf);
            // The view with id delete is the delete button, even though it is held in a variable
            // named title.
            TextView title = (TextView) holder.findView(R.id.delete);
            LinearLayout edit = (LinearLayout) holder.findView(R.id.edit_layout);
            ImageView badge = (ImageView)holder.findView(R.id.badge);
            ImageView avatar = (ImageView) holder.findView(R.id.avatar);
            TextView name = (TextView) holder.findView(R.id.name);
            TextView position1 = (TextView) holder.findView(R.id.content);
            swipeLayout.setClickToClose(true);
            // The label follows the list type, so the same button takes a published teacher off
            // the shelf or puts an unpublished one on.
            shelfToggle.setText(type == 1 ? "下架" : "上架");//0 = 未上架 1= 已上架
            badge.setVisibility(View.GONE);
            ViewHolder.loadImage(activity,avatar,bean.portrait);
            name.setText(bean.name);
            // Example: position "Math" with teaching_years 5 shows "Math | 5年教龄".
            position1.setText(bean.position + " | " + bean.teaching_years + "年教龄");
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Editing is offered only on the published list; in any other type a tap on
                    // the edit area does nothing.
                    if (type == 1) { //1：已发布
                        intent = new Intent(activity, AddTeacherFirstStepActivity.class);
                        intent.putExtra("id",bean.id);
                        startActivityForResultSafely(intent,101);
                    }
                }
            });

            title.setOnClickListener(new DeleteTeacherListener(bean,position));


            shelfToggle.setOnClickListener(new ShelfToggleListener(bean,position));

        }

        /**
         * Keeps the tapped row's bean and position so that the confirm step can still use them
         * after the prompt is shown.
         */
        class ShelfToggleListener implements View.OnClickListener {
            final TeacherBean bean;
            final int position;

            ShelfToggleListener(TeacherBean bean, int position) {
                this.bean = bean;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (type == 1) { //1：已发布
                    dialogTitle.setText("下架");
                    dialogMessage.setText("是否要下架该老师");
                } else {
                    dialogTitle.setText("上架");
                    dialogMessage.setText("是否要上架该老师");
                }

                // Hides the dialog's button strip and shows the message, so the prompt reads as a
                // plain yes/no; cancel and confirm are bound separately in initDialogView.
                dialogButtons.setVisibility(View.GONE);
                dialogMessage.setVisibility(View.VISIBLE);
                showDialog();

                // Each tap replaces the previous row's handler, so confirm always acts on the most
                // recently tapped row.
                confirmButton.setOnClickListener(new ConfirmShelfListener(this));
            }

            class ConfirmShelfListener implements View.OnClickListener {
                final ShelfToggleListener listener;

                ConfirmShelfListener(ShelfToggleListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    // Sends the opposite of the current list state: a published list (type 1)
                    // sends 0, and any other type sends 1.
                    if (type == 1) { //已发布的老师 需要下架
                        toggleShelf(listener.bean.id, 0, listener.position);//0 = 未上架
                    } else {
                        toggleShelf(listener.bean.id, 1, listener.position);//1= 已上架
                    }
                }
            }
        }

        /**
         * Works like ShelfToggleListener, but confirming ends in deleteTeacher.
         */
        class DeleteTeacherListener implements View.OnClickListener {
            final TeacherBean bean;
            final int position;

            DeleteTeacherListener(TeacherBean bean, int position) {
                this.bean = bean;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                dialogTitle.setText("删除");
                dialogMessage.setText("是否要删除该老师");
                dialogButtons.setVisibility(View.GONE);
                dialogMessage.setVisibility(View.VISIBLE);
                showDialog();
                confirmButton.setOnClickListener(new ConfirmDeleteListener(this));
            }

            class ConfirmDeleteListener implements View.OnClickListener {
                final DeleteTeacherListener listener;

                ConfirmDeleteListener(DeleteTeacherListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    deleteTeacher(listener.bean.id, listener.position);
                }
            }
        }

    }


    /**
     * Deletes one teacher by id, then drops the row at position locally instead of reloading.
     * String.replace throws NullPointerException if id is null. Progress shows from the start of
     * the request until it is done.
     */
    final void deleteTeacher(String id, final int position) {

        String url = "/api.php/teacher/:id";
        url = url.replace(":id", id);
        HttpUtil.delete(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("已删除");
                //手动删除后需要更新列表
                teachers.remove(position);
                updateList();
            }
        });

    }

    /**
     * Sets the teacher's is_shelf to shelf. On success the row leaves this list at once, because
     * its state no longer matches this fragment's type, and the activity's refreshFragments is
     * called; no updateList call is made here.
     */
    final void toggleShelf(String id, int shelf, final int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("is_shelf", shelf); //0 = 未上架 1= 已上架
        String url = "/api.php/teacher/shelfSwitch/:id";
        url = url.replace(":id", id);
        HttpUtil.putMap(url, map, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                teachers.remove(position);
                activity.refreshFragments();
            }
        });

    }

    /**
     * Builds the dialog around dialogView only once, then shows it and sets its window width to
     * three quarters of the screen width, so a 1080 px wide display gives 810 px. The transparent
     * window background leaves the layout's own background visible.
     */
    final void showDialog() {
        if (dialog == null) {
            dialog = AlertDialogUtil.createBuilder(activity).setView(dialogView).setCancelable(true).create();

        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            p.width = (int) (display.getWidth() * 0.75);
            window.setAttributes(p);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a TeacherMienActivity, so this
        // fragment only works when attached there.
        activity = (TeacherMienActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With arguments but no "type" key, type becomes 1; with no arguments at all it keeps
            // 0.
            type = bundle.getInt("type", 1);//默认是已发布的老师
        }
        initView(view);
    }


    private void initView(View view) {
        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.colorAccent);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Auto load-more fires onLoadMore when the list is scrolled to its end; it requests page,
        // which holds the next page number after each success.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadTeachers(1, type);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadTeachers(page, type);
            }
        });
        // Starts the refresh animation, which calls onRefresh and so loads page 1.
        refreshLayout.autoRefresh();
        initDialogView();
        // Installs the adapter while the list is still empty, so the empty text shows until data
        // arrives.
        updateList();
    }

    /**
     * Switches the empty text on the size of teachers, and creates the adapter on the first call;
     * later calls only notify it.
     */
    private void updateList() {
        if (teachers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new TeacherAdapter(activity, teachers, R.layout.item_teacher);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void initDialogView() {
        dialogView = View.inflate(activity, R.layout.dialog_base, null);
        dialogTitle = dialogView.findViewById(R.id.title);
        dialogMessage = dialogView.findViewById(R.id.message);
        dialogButtons = dialogView.findViewById(R.id.buttons);
        AppCompatEditText editText = dialogView.findViewById(R.id.edit);
        cancelButton = dialogView.findViewById(R.id.cancel);
        confirmButton = dialogView.findViewById(R.id.confirm);
        // Cancel only dismisses the dialog; confirm gets its handler from each row tap.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Requests one page filtered by is_shelf = type. Because page is stored before the request and
     * read back in onSuccessParsed: a refresh sets page to 1, and a full page of 20 clears the
     * list, appends the rows and sets page to 2. A later load of 15 rows then appends them, marks
     * no more data and leaves page at 3.
     */
    public void loadTeachers(final int pageNum, int type) {
        this.page = pageNum;
        // 1是已上架，0下架
        HttpUtil.get(
                "/api.php/teacher?page=" + pageNum + "&pagesize=" + pageSize + "&is_shelf=" + type,
                new JsonListCallback<TeacherBean>(TeacherBean.class) {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestDone() {
                        // Ends only the animation that is running, so a load started from
                        // onActivityResult leaves the layout's state alone.
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        }
                        if (refreshLayout.getState() == RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }

                    }

                    @Override
                    public void onSuccessParsed(List<TeacherBean> data) {
                        // Reads the page field rather than pageNum, and clears only for the first
                        // page so that load-more keeps the earlier rows.
                        if (page == 1) {
                            teachers.clear();
                        }
                        if (data != null && data.size() > 0) {
                            // Fewer rows than pageSize means this was the last page, so the footer
                            // stops offering more.
                            refreshLayout.setNoMoreData(data.size() < pageSize);
                            page++;
                            teachers.addAll(data);
                        } else {
                            // Null or empty data also ends paging; on page 1 the list was just
                            // cleared, so the empty text shows.
                            refreshLayout.setNoMoreData(true);
                        }
                        updateList();
                    }

                    @Override
                    public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String desc) {
                        super.onErrorHandled(errorCode, desc);
                        // Both animations are ended as failed, whichever one was running.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        // The failure text shows only when nothing is loaded; rows that are
                        // already loaded stay visible.
                        if (teachers.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("数据加载失败,请刷新重试!");
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

}
