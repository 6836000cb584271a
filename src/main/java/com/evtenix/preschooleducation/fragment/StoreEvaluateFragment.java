/*
 * Lists store reviews page by page, with a name search, the store's overall score and a panel for
 * replying to a review. The refresh layout drives loadEvaluates: page 1 reloads and clears, and
 * load-more requests the stored page. Each success updates the rating, score text, total and the
 * host's title, then refreshList syncs the adapter. A row's reply button opens the shared reply
 * panel and records that review in selectedStore. submitReply posts the text and on success writes
 * it into that bean, so the row shows the reply without reloading. The search action stores the
 * trimmed name and reloads from page 1.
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
import com.evtenix.preschooleducation.bean.EvaluateStoreBean;
import com.evtenix.preschooleducation.bean.EvaluateStoreListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.NumberUtil;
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

/**
 * 门店评价列表
 */
public class StoreEvaluateFragment extends BaseFragment {
    /**
     * Rows per page. A shorter page ends load-more.
     */
    private int pageSize = 20;
    /**
     * Page that the next load-more requests. It advances to cur + 1 only after a non-empty page.
     */
    private int page = 1;
    private TextView emptyView;
    private EvaluateAdapter adapter;
    private EvaluateActivity activity;
    /**
     * Backing list shared with the adapter. It is cleared on page-1 successes and appended on
     * every non-empty page.
     */
    private ArrayList<EvaluateStoreBean> evaluates = new ArrayList<>();
    private ListView listView;
    private View replyToggleView;
    private AppCompatEditText replyEdit;
    private TextView submitView;
    /**
     * Row index and bean chosen when the reply panel was opened. submitReply writes the reply back
     * to the bean that was selected when it was sent.
     */
    private int selectedPosition;
    private EvaluateStoreBean selectedStore;
    /**
     * Fragment-level reply input panel, separate from each row's reply_layout that shows an
     * existing reply.
     */
    private LinearLayout replyLayout;
    /**
     * Empty means no name filter. The text is URL-encoded when appended to the query.
     */
    private String searchName = "";
    /**
     * Review count from the last successful response, shown in the title by updateTitle.
     */
    public int total = 0;
    private AppCompatEditText searchEdit;
    private RatingBar ratingBar;
    private TextView scoreText;
    private RefreshLayout refreshLayout;

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EvaluateActivity: the cast throws otherwise, and updateTitle uses
        // its headBar.
        activity = (EvaluateActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getInt("type", -1);
        }
        initViews(view);
    }

    private void initViews(View view) {
        searchEdit = view.findViewById(R.id.search_name);
        // Shows a search key on the soft keyboard. Pressing it runs searchByName and consumes the
        // action.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StoreEvaluateFragment.this.searchByName();
                    return true;
                }
                return false;
            }
        });
        ratingBar = view.findViewById(R.id.ratting);
        scoreText = view.findViewById(R.id.store_score_text);
        listView = view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.empty);
        replyLayout = view.findViewById(R.id.reply_input_layout);
        replyToggleView = view.findViewById(R.id.reply_toggle);
        replyEdit = view.findViewById(R.id.et_content);
        submitView = view.findViewById(R.id.submit);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.blue_0dc7ff, R.color.white_c);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadEvaluates(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadEvaluates(page);
            }
        });
        // Runs the refresh listener, so the first page loads through loadEvaluates(1).
        refreshLayout.autoRefresh();
        replyToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel and keyboard, but keeps the typed text and selectedStore.
                replyLayout.setVisibility(View.GONE);
                DensityUtil.hideKeyboard(replyEdit, activity);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DensityUtil.hideKeyboard(replyEdit, activity);
                submitReply();
            }
        });
    }

    /**
     * Strips trailing line feeds one at a time by recursion. For example, "ok\n\n" becomes "ok\n"
     * and then "ok". Null or empty input is returned unchanged.
     */
    private String trimTrailingNewlines(String text) {
        if (!TextUtils.isEmpty(text) && text.endsWith("\n")) {
            text = text.substring(0, text.lastIndexOf("\n"));
            return trimTrailingNewlines(text);
        }
        return text;
    }

    /**
     * Checks run in order: empty text, then more than 25 characters after trimming, then no
     * selected review. Each failure shows a toast and sends nothing.
     */
    private void submitReply() {
        String reply = this.replyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reply)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        if (reply.length() > 25) {
            ToastUtil.showToast("最多可输入25字");
            return;
        }
        if (selectedStore == null) {
            ToastUtil.showToast("未选择回复的门店");
            return;
        }
        final EvaluateStoreBean target = selectedStore;
        HashMap<String, Object> map = new HashMap<>();
        map.put("reply", reply);
        // The selected review's id tells the server which review the reply belongs to.
        map.put("id", selectedStore.id);
        HttpUtil.postMap("/api.php/api/comment/merchantReply", map, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String s) {
                replyLayout.setVisibility(View.GONE);
                replyEdit.setText("");
                // Patches the local row instead of reloading, using the bean recorded when the
                // reply was sent.
                target.reply = reply;
                refreshList();
                // Cleared so that another submit needs a row to be chosen again.
                selectedStore = null;
            }
        });
    }

    /**
     * Requests page cur of the reviews filtered by searchName. cur == 1 replaces the list and
     * other values append.
     */
    private void loadEvaluates(int cur) {
        this.page = cur;
        // The name is percent-encoded, so a search for "a b" is sent as name=a%20b.
        HttpUtil.get("/api.php/api/comment/merchant?pagesize=" + pageSize + "&page=" + cur + "&name=" + Uri.encode(searchName), new JsonObjectCallback<EvaluateStoreListBean>(EvaluateStoreListBean.class) {
            @Override
            public void onRequestStart() {
                // Closes the active header or footer as soon as the request starts.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRequestDone() {
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String str) {
                super.onErrorHandled(errorCode, str);
                // Both indicators are closed as failed. The failure text shows only when no rows
                // are held.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (evaluates.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(EvaluateStoreListBean bean) {
                // Cleared before parsing, so even a page-1 reply with a null body leaves the list
                // empty.
                if (cur == 1) {
                    evaluates.clear();
                }
                // A NumberFormatException in this block is printed and skipped, and refreshList
                // still runs with whatever rows were added.
                try {
                    if (bean != null) {
                        total = bean.total;
                        ratingBar.setRating(bean.score);
                        // The score is shown through NumberUtil.formatDouble with one decimal
                        // place, followed by 分.
                        scoreText.setText(NumberUtil.formatDouble(bean.score, 1) + "分");
                        if (bean.list != null && bean.list.size() > 0) {
                            // A full page of 20 keeps load-more on, while 7 rows set no-more-data.
                            refreshLayout.setNoMoreData(bean.list.size() < pageSize);
                            StoreEvaluateFragment.this.page = cur + 1;
                            evaluates.addAll(bean.list);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        // The title is refreshed only when the response body is non-null.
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
     * Shows or hides the empty text, then attaches the adapter on the first call and only signals
     * data changes after that.
     */
    private void refreshList() {
        if (evaluates.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无评价哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new EvaluateAdapter(activity, evaluates, R.layout.item_evaluate_store);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the trimmed search text, hides the keyboard and reloads from page 1. An empty box
     * clears the filter.
     */
    private void searchByName() {
        searchName = searchEdit.getText().toString().trim();
        DensityUtil.hideKeyboard(searchEdit, activity);
        loadEvaluates(1);
    }

    /**
     * Binds each review to a row, showing either its existing reply or a reply button.
     */
    private class EvaluateAdapter extends CommonAdapter<EvaluateStoreBean> {
        public EvaluateAdapter(Context context, List<EvaluateStoreBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final EvaluateStoreBean evaluateBean, final int position) {
            try {
                ImageView portraitImage = (ImageView) holder.findView(R.id.portrait);
                TextView nicknameText = (TextView) holder.findView(R.id.nickname);
                TextView createTimeText = (TextView) holder.findView(R.id.create_time);
                RatingBar ratingBar = (RatingBar) holder.findView(R.id.ratting);
                ImageView coverImage = (ImageView) holder.findView(R.id.cover);
                TextView titleText = (TextView) holder.findView(R.id.title);
                TextView subtitleText = (TextView) holder.findView(R.id.subtitle);
                TextView priceText = (TextView) holder.findView(R.id.price);
                TextView contentText = (TextView) holder.findView(R.id.content);
                LinearLayout replyLayout = (LinearLayout) holder.findView(R.id.reply_layout);
                TextView replyNameText = (TextView) holder.findView(R.id.reply_name);
                TextView replyText = (TextView) holder.findView(R.id.reply);
                TextView replyButton = (TextView) holder.findView(R.id.reply_btn);
                // Both branches set visibility because row views are reused across reviews.
                if (evaluateBean.reply != null && !TextUtils.isEmpty(evaluateBean.reply)) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyButton.setVisibility(View.GONE);
                    replyNameText.setText(evaluateBean.name + "回复: ");
                    replyText.setText(trimTrailingNewlines(evaluateBean.reply));
                } else {
                    replyLayout.setVisibility(View.GONE);
                    replyButton.setVisibility(View.VISIBLE);
                }
                ViewHolder.loadImage(activity, portraitImage, evaluateBean.portrait);
                nicknameText.setText(evaluateBean.nickname);
                createTimeText.setText(evaluateBean.create_time);
                // The cover's corner radius is 10 dp converted to pixels.
                ViewHolder.loadRoundedImage(activity, coverImage, evaluateBean.cover, DensityUtil.dp2px(activity, 10.0F), 0);
                titleText.setText(evaluateBean.title);
                subtitleText.setText(evaluateBean.sub_title);
                priceText.setText("￥" + evaluateBean.price);
                contentText.setText(trimTrailingNewlines(evaluateBean.content));
                ratingBar.setRating(evaluateBean.score);
                // toggles the fragment's reply input panel, not the item's reply layout
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A review is recorded only when the panel is opened. Closing the panel
                        // keeps the earlier selection.
                        if (StoreEvaluateFragment.this.replyLayout.getVisibility() == View.VISIBLE) {
                            StoreEvaluateFragment.this.replyLayout.setVisibility(View.GONE);
                        } else {
                            StoreEvaluateFragment.this.replyLayout.setVisibility(View.VISIBLE);
                            selectedStore = evaluateBean;
                            selectedPosition = position;
                        }
                    }
                });
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the review count into the host's head bar. For example, a total of 12 shows 评价数量(12).
     * It does nothing when activity is null.
     */
    public void updateTitle() {
        if (activity != null) {
            activity.headBar.setTitleText("评价数量(" + total + ")");
        }
    }
}
