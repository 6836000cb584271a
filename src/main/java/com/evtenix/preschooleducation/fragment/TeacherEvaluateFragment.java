/*
 * Lists teacher evaluations from the server in pages, filtered by a teacher-name keyword typed
 * into a search box. Pull-to-refresh and load-more call loadTeachers, which fills the shared
 * teachers list. refreshList then shows that list through EvaluateAdapter, and the host
 * EvaluateActivity's title shows the server's total count. A reply panel with a dimming mask
 * closes on a mask tap or on a non-empty submit. The host must be an EvaluateActivity, because
 * onAttach casts the context to it.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.EvaluateActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.EvaluateTeacherBean;
import com.evtenix.preschooleducation.bean.EvaluateTeacherListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherEvaluateFragment extends BaseFragment {

    private ListView listView;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private EvaluateActivity activity;

    private int pageSize = 20;
    /**
     * The next page to request. A search or refresh resets it to 1, and each non-empty response
     * moves it up by one.
     */
    private int page = 1;
    private ArrayList<EvaluateTeacherBean> teachers = new ArrayList<>();


    private AppCompatEditText searchEdit;

    private EvaluateAdapter adapter;
    /**
     * The trimmed search text, kept between loads so that load-more pages use the same filter.
     * Empty until the first search.
     */
    private String keyword = "";

    /**
     * The server-reported count of all matching evaluations, not the number of rows loaded. It is
     * shown in the activity title.
     */
    public int total = 0;

    private LinearLayout replyLayout;
    private AppCompatEditText replyEdit;
    private TextView replySubmitView;
    private View replyMask;

    public TeacherEvaluateFragment() {
    }


    @Override
    public void initImmersionBar() {

    }

    /**
     * Fetches one page for the current keyword. On success it clears the list for page 1, appends
     * rows, updates total and the title, and redraws the list. On failure it shows the error text
     * only if nothing is listed.
     */
    private void loadTeachers(int page) {
        this.page = page;
        // The keyword is URI-encoded so that spaces and reserved characters do not break the query
        // string. An empty keyword is sent as an empty name value.
        String url = "/api.php/api/comment/teacher?pagesize=" + pageSize + "&page=" + page + "&name=" + Uri.encode(keyword);

        HttpUtil.get(url, new JsonObjectCallback<EvaluateTeacherListBean>(EvaluateTeacherListBean.class) {
            @Override
            public void onRequestDone() {
                // This runs after both success and failure. finishRefresh() is called only in the
                // Refreshing state and finishLoadMore() only in the Loading state.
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
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String message) {
                super.onErrorHandled(errorCode, message);
                // false ends both the header and the footer animation in their failed state.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (teachers.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(EvaluateTeacherListBean response) {
                // Page 1 replaces the list, which covers both a refresh and a new search; later
                // pages are appended.
                if (TeacherEvaluateFragment.this.page == 1) {
                    teachers.clear();
                }
                // A NumberFormatException raised while reading the response is printed, and
                // refreshList still runs after it.
                try {

                    if (response != null) {
                        total = response.total;
                        if (response.list != null && response.list.size() > 0) {
                            // A short page, for example 5 of 20, marks the end so that load-more
                            // stops.
                            refreshLayout.setNoMoreData(response.list.size() < pageSize);
                            TeacherEvaluateFragment.this.page++;
                            teachers.addAll(response.list);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        // Called only when a response object arrived, so a null response leaves
                        // the last title in place.
                        updateTitle();
                    } else {
                        refreshLayout.setNoMoreData(true);
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                refreshList();

            }
        });
    }

    /**
     * On the first call this builds the adapter over teachers and attaches it; later calls only
     * notify it.
     */
    private void refreshList() {
        if (teachers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无评价哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new EvaluateAdapter(activity, teachers, R.layout.list_item_evaluate_list);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void initViews(View rootView) {

        searchEdit = rootView.findViewById(R.id.edt_search);
        // The search key on the soft keyboard is labelled and routed to search().
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes only the search action; any other action falls through
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        RatingBar filterScoreGroup = rootView.findViewById(R.id.rb_score);
        TextView filterScoreView = rootView.findViewById(R.id.tv_filter_score);
        listView = rootView.findViewById(R.id.list_view);

        emptyView = rootView.findViewById(R.id.tv_empty);

        replyLayout = rootView.findViewById(R.id.layout_reply);
        replyMask = rootView.findViewById(R.id.reply_mask);
        replyEdit = rootView.findViewById(R.id.edt_reply);
        replySubmitView = rootView.findViewById(R.id.tv_reply_submit);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.SwipeRefreshColorPrimary, R.color.SwipeRefreshColorWhite);
        // activity is already set here, because onAttach runs before onViewCreated.
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1 with the current keyword.
                loadTeachers(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the page already advanced by the last successful load.
                loadTeachers(page);
            }
        });
        // Starts the first load through onRefresh.
        refreshLayout.autoRefresh();

        // Tapping the dim mask closes the reply panel and hides the keyboard without submitting.
        replyMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyLayout.setVisibility(View.GONE);
                DensityUtil.hideSoftInput(replyEdit, activity);
            }
        });

        replySubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReply();
            }
        });
    }

    /**
     * Removes all trailing line breaks from the given text.
     */
    private String stripTrailingNewlines(String content) {
        // Recursively removes one trailing "\n" at a time, so "ab\n\n" becomes "ab\n" and then
        // "ab". Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(content)) {
            if (content.endsWith("\n")) {
                return stripTrailingNewlines(content.substring(0, content.lastIndexOf("\n")));
            }
        }
        return content;
    }

    /**
     * Binds the reviewer, time, score, teacher details and comment text of each evaluation into a
     * recycled row.
     */
    private class EvaluateAdapter extends CommonAdapter<EvaluateTeacherBean> {


        public EvaluateAdapter(Context context, List<EvaluateTeacherBean> mDataList, int layoutId) {
            super(context, mDataList, layoutId);

        }

        @Override
        public void convert(ViewHolder holder, EvaluateTeacherBean data, int position) {
            // Any exception while binding a row is printed, and that row stays partly filled
            // instead of stopping the list.
            try {
                ImageView headView = (ImageView) holder.findView(R.id.iv_head);
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                TextView timeView = (TextView) holder.findView(R.id.tv_time);
                RatingBar score = (RatingBar) holder.findView(R.id.rb_score);
                ImageView avatar = (ImageView) holder.findView(R.id.iv_avatar);
                TextView teacherNameView = (TextView) holder.findView(R.id.tv_teacher_name);
                TextView teacherExpView = (TextView) holder.findView(R.id.tv_teacher_exp);
                TextView contentView = (TextView) holder.findView(R.id.tv_content);
                LinearLayout replyGroupView = (LinearLayout) holder.findView(R.id.layout_reply_group);
                TextView replyLabelView = (TextView) holder.findView(R.id.tv_reply_label);
                TextView replyNameView = (TextView) holder.findView(R.id.tv_reply_name);
                TextView replyView = (TextView) holder.findView(R.id.tv_reply);

                ViewHolder.loadImage(activity, headView, data.portrait);
                nameView.setText(data.nickname);
                timeView.setText(data.create_time);
                ViewHolder.loadImage(activity, avatar, data.teacher_portrait);
                teacherNameView.setText(data.teacher_name);
                // Shown as position and teaching years joined by " | ".
                teacherExpView.setText(data.position + " | " + data.teaching_years);
                // Trailing line breaks are removed so that they do not add empty lines under the
                // comment text.
                contentView.setText(stripTrailingNewlines(data.content));
                score.setRating(data.score);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void submitReply() {
        String reply = replyEdit.getText().toString().trim();
        // If the trimmed text is empty, a toast is shown and the panel stays open.
        if (TextUtils.isEmpty(reply)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("reply_content", reply);
        // After the reply_content map is built, the panel and the keyboard are closed.
        replyLayout.setVisibility(View.GONE);
        DensityUtil.hideSoftInput(replyEdit, activity);
    }


    /**
     * 搜索教师
     */
    private void search() {
        // The trimmed text becomes the filter for every later load, including load-more, until the
        // next search.
        keyword = searchEdit.getText().toString().trim();
        DensityUtil.hideSoftInput(searchEdit, activity);
        // Page 1 with the new keyword; the old rows are cleared when the response arrives.
        loadTeachers(1);
    }

    public void updateTitle() {
        // activity is null until the fragment is attached.
        if (activity != null) {
            // Shows total inside the title's parentheses, for example 37 gives "评价数量(37)".
            activity.headBar.setTitleText("评价数量(" + total + ")");
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so that the refresh header, the footer, the adapter and the title update can use
        // this activity.
        this.activity = (EvaluateActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluate_teacher, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            final int type = arguments.getInt("type", -1);
        }
        initViews(view);
    }
}
