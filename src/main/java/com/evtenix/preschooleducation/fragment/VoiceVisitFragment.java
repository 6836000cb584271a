/*
 * Shows a searchable, page-by-page list of voice visit messages inside a VoiceManagerActivity,
 * with type picking one of the two states in its field comment and being sent as the status
 * filter. Refresh, load-more and the keyboard's search action all go through loadVisits.
 * loadVisits reads the search box on each call and fills the shared visits list before updateList
 * redraws. Rows with type 0 offer a reply: tapping it opens one reused dialog whose confirm button
 * is rebound to that row. A non-empty reply goes to replyToVisit, which removes the row and asks
 * the activity to reload its history.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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
import com.evtenix.preschooleducation.activity.VoiceManagerActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.VoiceVisitBean;
import com.evtenix.preschooleducation.bean.VoiceVisitListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.DensityUtil;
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

//回访
public class VoiceVisitFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    /**
     * Set in onAttach by casting the host context, and used for the dialog, the adapter, image
     * loading and the keyboard helper.
     */
    private VoiceManagerActivity activity;
    private VoiceVisitAdapter adapter;
    private AlertDialog dialog;
    private View dialogView;
    /**
     * Input inside the shared reply dialog; it is cleared only after a successful reply, so text
     * typed before a cancel is still there on the next open.
     */
    AppCompatEditText replyEdit;
    AppCompatButton confirmButton;
    private AppCompatButton cancelButton;
    /**
     * Read by every loadVisits call, so it must be found in initView before autoRefresh triggers
     * the first load.
     */
    private AppCompatEditText searchEdit;


    private int pageSize = 20;
    /**
     * Next page to request: set by loadVisits and incremented after each non-empty page.
     */
    private int page = 1;
    /**
     * Stays 0 when the fragment has no arguments, and also defaults to 0 when the "type" key is
     * missing.
     */
    private int type; //0 未回访 1 已回访

    /**
     * Rows shown by the adapter: cleared on a page-1 result, appended on later pages, and trimmed
     * by position after a reply.
     */
    private ArrayList<VoiceVisitBean> visits = new ArrayList<>();

    @Override
    public void initImmersionBar() {

    }

    class VoiceVisitAdapter extends CommonAdapter<VoiceVisitBean> {
        public VoiceVisitAdapter(Context context, List<VoiceVisitBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final VoiceVisitBean bean, final int position) {
            ImageView portrait = (ImageView) holder.findView(R.id.avatar);
            TextView name = (TextView) holder.findView(R.id.name);
            TextView time = (TextView) holder.findView(R.id.time);
            LinearLayout content_layout = (LinearLayout) holder.findView(R.id.content_layout);
            TextView content = (TextView) holder.findView(R.id.content);
            TextView call = (TextView) holder.findView(R.id.call);
            TextView reply = (TextView) holder.findView(R.id.reply);
            // Hidden first on every bind, then shown only for types other than 0 that have
            // non-empty content.
            content_layout.setVisibility(View.GONE);

            ViewHolder.loadImage(activity, portrait, bean.portrait);
            name.setText(bean.nickname);
            time.setText("回访时间: " + bean.reply_time);
            content.setText(bean.content);

            // Type 0 rows get a reply button and a grey dial style; other types hide reply and use
            // the filled style with white text.
            if (type == 0) {
                reply.setVisibility(View.VISIBLE);
                call.setBackgroundResource(R.drawable.voice_call);
                call.setTextColor(Color.parseColor("#999999"));
            } else {
                if (!TextUtils.isEmpty(bean.content)) {
                    content_layout.setVisibility(View.VISIBLE);
                }
                reply.setVisibility(View.GONE);
                call.setBackgroundResource(R.drawable.corner_common);
                call.setTextColor(Color.parseColor("#ffffff"));
            }

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);//android.intent.action.DIAL
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    intent.setData(Uri.parse("tel:" + bean.mobile));
                    startActivitySafely(intent);
                }
            });

            reply.setOnClickListener(new ReplyClickListener(bean, position));


        }

        /**
         * Keeps the row's bean and position so the confirm step can send the reply and remove the
         * right row.
         */
        class ReplyClickListener implements View.OnClickListener {
            final VoiceVisitBean bean;
            final int position;

            ReplyClickListener(VoiceVisitBean bean, int position) {
                this.bean = bean;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                showDialog();
                // Each tap replaces the previous handler, so confirm replies to the most recently
                // tapped row.
                confirmButton.setOnClickListener(new ConfirmReplyListener(this));
            }

            class ConfirmReplyListener implements View.OnClickListener {
                final ReplyClickListener listener;

                ConfirmReplyListener(ReplyClickListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onClick(View v) {
                    // Trimmed so that text made only of whitespace is rejected with a toast, and
                    // the dialog stays open.
                    String content = replyEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showToast("请填写内容");
                        return;
                    }
                    replyToVisit(listener.bean.id, content, listener.position);
                }
            }
        }
    }


    //回复语音回访
    final void replyToVisit(String id, String content, final int position) {
        // Sends the reply as JSON by PUT, with id put into the path. The dialog is dismissed and
        // the input cleared only on success, so after a failure the text stays for a retry.
        String url = "/api.php/api/forum/reply/:id";
        url = url.replace(":id", id);
        HashMap map = new HashMap<>();
        map.put("content", content);
        HttpUtil.putJson(url, map, new NetCallback() {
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
                if (dialog != null)
                    dialog.dismiss();
                replyEdit.setText("");

                // The replied row is dropped from this list by position, and the activity's
                // reloadHistory is then called.
                visits.remove(position);
                updateList();
                activity.reloadHistory();
            }
        });

    }

    /**
     * Builds the dialog around dialogView once, then shows it at three quarters of the screen
     * width; for example, 720 px gives 540 px. The window background is made transparent.
     */
    final void showDialog() {
        if (dialog == null) {
            dialog = AlertDialogUtil
                    .createBuilder(activity)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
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
        // The cast throws ClassCastException unless the host is a VoiceManagerActivity.
        activity = (VoiceManagerActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_visit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        initView(view);
    }

    private void initView(View view) {
        searchEdit = view.findViewById(R.id.search_edit);
        // Sets the keyboard's action key to search with the given label; the listener below
        // handles it.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search reloads from page 1 with the current text and returns true to consume
                // the action; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadVisits(1, type);
                    DensityUtil.hideKeyboard(searchEdit, activity);
                    return true;
                }
                return false;
            }
        });
        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.colorAccent);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadVisits(1, type);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadVisits(page, type);
            }
        });
        // Starts the refresh animation, which calls onRefresh and so loads page 1.
        refreshLayout.autoRefresh();

        // No adapter is installed here; updateList creates it on the first successful load or
        // reply, so until then an error can only show the empty text.
        initDialogView();
    }

    /**
     * Switches the empty text on the size of visits, and creates the adapter on the first call;
     * later calls only notify it.
     */
    private void updateList() {
        if (visits.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new VoiceVisitAdapter(activity, visits, R.layout.item_visit);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void initDialogView() {
        dialogView = View.inflate(activity, R.layout.dialog_reply, null);
        replyEdit = dialogView.findViewById(R.id.edit);
        cancelButton = dialogView.findViewById(R.id.cancel);
        confirmButton = dialogView.findViewById(R.id.confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Builds the query from the current search text, which Uri.encode escapes. With pageNum 2,
     * type 0 and search "a b", the URL ends "pagesize=20&page=2&search=a%20b&status=0".
     */
    public void loadVisits(final int pageNum, final int type) {
        this.page = pageNum;
        String search = searchEdit.getText().toString().trim();
        HttpUtil.get(
                "/api.php/api/forum/leaveMessage?pagesize=" + pageSize + "&page=" + pageNum + "&search=" + Uri.encode(search) + "&status=" + type,
                new JsonObjectCallback<VoiceVisitListBean>(VoiceVisitListBean.class) {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestDone() {
                        // Ends only the animation that is running, so a load started by the search
                        // action leaves the layout alone.
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        }
                        if (refreshLayout.getState() == RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }

                    }

                    @Override
                    public void onSuccessParsed(VoiceVisitListBean data) {
                        // Reads the page field rather than pageNum, and clears only for the first
                        // page so that load-more keeps the earlier rows.
                        if (page == 1) {
                            visits.clear();
                        }
                        // The response is an object that wraps the rows; a null body, a null list
                        // and an empty list are all treated as the end of the data.
                        if (data != null && data.list != null && data.list.size() > 0) {
                            // Fewer rows than pageSize, for example 12 of 20, marks the last page.
                            refreshLayout.setNoMoreData(data.list.size() < pageSize);
                            page++;
                            visits.addAll(data.list);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        updateList();
                    }

                    @Override
                    public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String desc) {
                        super.onErrorHandled(errorCode, desc);
                        // Both animations are ended as failed; the failure text shows only when no
                        // rows are loaded.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        if (visits.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("数据加载失败,请刷新重试!");
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

}
