/*
 * Lists forum posts for one publisher type in a two-column staggered grid, with pull-to-refresh
 * and load-more paging. The type comes from the "type" argument and is sent as the publisher query
 * value. loadNews fetches one page into the shared newsList, and updateList toggles the empty text
 * and either creates the adapter or notifies it. The page field holds the next page to request: a
 * refresh restarts from 1 and clears the list when its response arrives, while load-more requests
 * the stored page. Tapping a card opens the image or the video detail screen, depending on the
 * post's type.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.MyInfoNewsActivity;
import com.evtenix.preschooleducation.activity.NewsInfoImageDetailActivity;
import com.evtenix.preschooleducation.activity.NewsInfoVideoDetailActivity;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.NewsInfoBean;
import com.evtenix.preschooleducation.bean.NewsInfoListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends BaseFragment {
    /**
     * Host activity; the cast in onAttach throws unless the host is MyInfoNewsActivity.
     */
    private MyInfoNewsActivity activity;

    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    private TextView emptyText;
    private RefreshLayout refreshLayout;

    /**
     * Holds every page loaded so far, in request order. The adapter reads it directly, so changes
     * show up after a notify.
     */
    private ArrayList<NewsInfoBean> newsList = new ArrayList<>();
    /**
     * Publisher value sent with each request. It is 2 unless the "type" argument overrides it, and
     * a value of 1 also shows the paid label on every card.
     */
    private int type = 2;
    /**
     * Sent as the page size, and also the threshold for deciding whether more pages exist.
     */
    private int pageSize = 20;
    /**
     * Next page to request. It starts at 1 and advances by one after each non-empty response.
     */
    private int page = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MyInfoNewsActivity) context;
    }

    @Override
    public void initImmersionBar() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read before initViews, because initViews starts the first refresh, which sends type.
            type = args.getInt("type", 2);
        }
        initViews(view);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.emptyText);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.theme, R.color.white);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadNews(1, type);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests the stored page, which the last successful non-empty load has already
                // advanced.
                loadNews(page, type);
            }
        });
        // Starts the first load through the refresh listener. updateList then runs at once with
        // the list still empty, so the empty text shows until a response arrives.
        refreshLayout.autoRefresh();
        updateList();
    }

    private void updateList() {
        if (newsList.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("暂无数据哦~");
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // The adapter is created once per view and holds newsList itself, so later calls only
        // notify it. Replacing newsList with a new list would leave the adapter showing the old one.
        if (adapter == null || recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter = new NewsAdapter(newsList);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, NewsInfoBean newsInfo) {
                    Intent intent;
                    // Type "1" opens the image detail screen; any other value, including null,
                    // opens the video detail screen. Both receive the category, label and post ids
                    // as extras.
                    if (TextUtils.equals("1", newsInfo.type)) {
                        intent = new Intent(activity, NewsInfoImageDetailActivity.class);
                    } else {
                        intent = new Intent(activity, NewsInfoVideoDetailActivity.class);
                    }
                    intent.putExtra("categoryId", newsInfo.forum_category_pid);
                    intent.putExtra("labelId", newsInfo.forum_category_id);
                    intent.putExtra("newsId", newsInfo.id);
                    startActivitySafely(intent);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the requested page first, because onSuccessParsed reads the field, not this
     * parameter, to decide whether to clear the list, and then advances it. Example: a refresh
     * calls loadNews(1, type) and 20 items arrive, so the list is cleared and filled, more data
     * stays allowed and page becomes 2. Load-more then calls loadNews(2, type) and 7 items arrive,
     * so no-more-data is set, page becomes 3 and 27 items are listed.
     */
    public void loadNews(int page, int type) {
        this.page = page;
        JsonObjectCallback<NewsInfoListBean> callback = new JsonObjectCallback<NewsInfoListBean>(NewsInfoListBean.class) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestDone() {
                // Finishes whichever gesture is running, so its header or footer stops. The state
                // checks leave the other one untouched.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorMessage) {
                super.onErrorHandled(errorCode, errorMessage);
                // Closes both indicators as failed and keeps the list as it was. The failure
                // message shows only when nothing has been loaded yet.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (newsList.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(NewsInfoListBean result) {
                if (NewsListFragment.this.page == 1) {
                    newsList.clear();
                }
                // A full page, with at least pageSize items, leaves load-more enabled; a shorter
                // page marks the end. An empty or missing list marks the end without advancing
                // page.
                if (result != null && result.list != null && result.list.size() > 0) {
                    refreshLayout.setNoMoreData(result.list.size() >= pageSize ? false : true);
                    NewsListFragment.this.page++;
                    newsList.addAll(result.list);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                updateList();
            }
        };
        // Built from the parameters, so the page sent matches the value just stored in the field.
        String url = "/api.php/api/forum/myForumPut?page=" + page + "&pagesize=" + pageSize + "&publisher=" + type;
        HttpUtil.get(url, callback);
    }

    private class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {
        private List<NewsInfoBean> items;
        private OnItemClickListener onItemClickListener;

        public NewsAdapter(List<NewsInfoBean> items) {
            this.items = items;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @NonNull
        @Override
        public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_news, null);
            // Set once per holder. The clicked post is read from the view's tag, which
            // onBindViewHolder sets, so a recycled view always reports the post it currently
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, (NewsInfoBean) v.getTag());
                    }
                }
            });
            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            NewsInfoBean newsInfo = items.get(position);
            holder.itemView.setTag(newsInfo);
            // Reset on every bind because holders are recycled, so a label set for an earlier bind
            // cannot linger.
            holder.priceText.setVisibility(View.GONE);
            if (type == 1) {
                holder.priceText.setText("付费");
                holder.priceText.setVisibility(View.VISIBLE);
            }
            // Cleared first, so a recycled card does not keep the previous post's cover while the
            // new one loads or when this post has none.
            holder.coverImage.setImageDrawable(null);
            // Type "2" posts take their cover from the video field. All others use the first entry
            // of img, if there is one.
            if (TextUtils.equals("2", newsInfo.type)) {
                if (newsInfo.video != null && !TextUtils.isEmpty(newsInfo.video)) {
                    ViewHolder.loadImage(activity, holder.coverImage, newsInfo.video);
                }
            } else {
                if (newsInfo.img != null && !newsInfo.img.isEmpty()) {
                    ViewHolder.loadImage(activity, holder.coverImage, newsInfo.img.get(0));
                }
            }
            ViewHolder.loadImage(activity, holder.avatarImage, newsInfo.publisher_portrait);
            holder.titleText.setText(newsInfo.title);
            holder.publisherNameText.setText(newsInfo.publisher_name);
            holder.likesText.setText(newsInfo.likes);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final ImageView avatarImage;
        private final TextView titleText;
        private final TextView publisherNameText;
        private final TextView likesText;
        private final TextView priceText;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.coverImage);
            avatarImage = itemView.findViewById(R.id.avatarImage);
            titleText = itemView.findViewById(R.id.title);
            publisherNameText = itemView.findViewById(R.id.name);
            likesText = itemView.findViewById(R.id.likes);
            priceText = itemView.findViewById(R.id.price);
        }
    }

    /**
     * Lets the adapter hand the tapped view and its post back to the fragment, which chooses the
     * detail screen.
     */
    interface OnItemClickListener {
        void onItemClick(View view, NewsInfoBean newsInfo);
    }
}
