/*
 * Shows forum posts in a two-column staggered grid, filtered by a two-level choice of category and
 * sub-label plus optional search text. Posts load page by page, with pull-to-refresh and automatic
 * load-more, and a floating menu opens the editor for image or video posts. Control runs from
 * initViews to loadCategories, which picks the first category and its first label, redraws both
 * strips and calls loadNews(1). The three lists are shared by reference with the adapters, and the
 * two selection fields are read by the adapters while binding. Views must be bound before any
 * request, because every callback writes to refreshLayout and emptyView.
 */
package com.evtenix.preschooleducation.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.jzvd.Jzvd;

import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.NewsInfoImageDetailActivity;
import com.evtenix.preschooleducation.activity.NewsInfoVideoDetailActivity;
import com.evtenix.preschooleducation.activity.PushNewsInfoActivity;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.CategoryBean;
import com.evtenix.preschooleducation.bean.NewsCategoryBean;
import com.evtenix.preschooleducation.bean.NewsInfoBean;
import com.evtenix.preschooleducation.bean.NewsInfoListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the floating menu toggle and both post buttons in its own onClick.
 */
public class NewsListFragment2 extends BaseFragment implements View.OnClickListener{

    /**
     * Set in onAttach by casting the host, so attaching this fragment to any other activity throws
     * ClassCastException.
     */
    private MainActivity mActivity;
    private RecyclerView categoryRecycler;
    private RecyclerView labelRecycler;
    private RecyclerView newsRecycler;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    private TextView videoPostButton;
    private TextView imagePostButton;
    private LinearLayout fabMenu;
    private ImageView fabArrowIcon;
    private NewsInfoAdapter newsAdapter;
    private TextView emptyView;
    private AppCompatEditText searchInput;
    private CategoryAdapter labelAdapter;
    private NewsCategoryAdapter categoryAdapter;
    /**
     * These lists are handed to the adapters as the same objects, so they are cleared and refilled
     * in place and then the adapter is notified; they are never reassigned.
     */
    private ArrayList<CategoryBean> labelList = new ArrayList<>();
    private ArrayList<NewsInfoBean> newsList = new ArrayList<>();
    private ArrayList<NewsCategoryBean> categoryList = new ArrayList<>();
    /**
     * Both selections must be non-null before loadNews sends a request. The adapters compare their
     * ids to decide which chip is highlighted.
     */
    private CategoryBean selectedLabel;
    private NewsCategoryBean selectedCategory;
    /**
     * Holds the next page to request: loadNews stores it and a non-empty successful answer
     * advances it by one.
     */
    private int pageSize = 20;
    private int page = 1;
    /**
     * Grows on every first-page load; each request captures it so that answers started before a
     * newer first-page load are ignored.
     */
    private int loadGeneration;

    /**
     * Fetches the top-level categories, each carrying its own label list, and then starts the
     * first news load.
     */
    private void loadCategories() {
        HttpUtil.get("/api.php/api/forum/category?type=0", new JsonListCallback<NewsCategoryBean>(NewsCategoryBean.class) {
            @Override
            public void onRequestDone() {

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorMessage) {
                super.onErrorHandled(errorCode, errorMessage);
                // Passing false ends the pull-to-refresh header as failed; this request is also
                // started from onRefresh when earlier categories never arrived.
                refreshLayout.finishRefresh(false);
                if (newsList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                }
            }

            @Override
            public void onSuccessParsed(List<NewsCategoryBean> data) {
                // Clears everything first so a retry replaces earlier results. selectedLabel stays
                // null for a category without labels, which makes loadNews show the empty state
                // without a request.
                categoryList.clear();
                labelList.clear();
                selectedLabel = null;
                if (data != null && !data.isEmpty()) {
                    categoryList.addAll(data);
                    // The first category and its first label become the default selection.
                    selectedCategory = categoryList.get(0);
                    if (selectedCategory.list != null && !selectedCategory.list.isEmpty()) {
                        labelList.addAll(selectedCategory.list);
                        selectedLabel = selectedCategory.list.get(0);
                    }
                }
                refreshCategoryViews();
                // Runs even when no categories came back; loadNews then finds no selection and
                // only shows the empty text.
                loadNews(1);
            }
        });
    }

    /**
     * Updates the empty text and then either creates the grid adapter on the first call or just
     * notifies it on later calls.
     */
    private void refreshNewsList() {
        if (newsList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        }else {
            emptyView.setVisibility(View.GONE);
        }
        if (newsAdapter == null) {
            // Two vertical columns; item heights may differ, so items are packed in a staggered
            // layout.
            newsRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
            newsAdapter = new NewsInfoAdapter(newsList);
            newsRecycler.setAdapter(newsAdapter);
            newsAdapter.setOnItemClickListener(new NewsInfoClickListener() {
                @Override
                public void onItemClick(View view, NewsInfoBean newsInfo) {
                    Intent intent;
                    // Type "1" opens the image detail page and any other value opens the video
                    // detail page, so "2" goes to video.
                    if (TextUtils.equals("1", newsInfo.type)) {
                        intent = new Intent(mActivity, NewsInfoImageDetailActivity.class);
                    } else {
                        intent = new Intent(mActivity, NewsInfoVideoDetailActivity.class);
                    }
                    // The current category and label ids travel with the post id.
                    intent.putExtra("categoryId", selectedCategory.id);
                    intent.putExtra("labelId", selectedLabel.id);
                    intent.putExtra("newsId", newsInfo.id);
                    startActivitySafely(intent);
                }
            });
        }else {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds both horizontal strips on the first call; later calls only notify, which rebinds
     * every chip against the current selection fields.
     */
    private void refreshCategoryViews() {
        if (categoryAdapter == null) {
            categoryRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            categoryAdapter = new NewsCategoryAdapter(categoryList);
            categoryRecycler.setAdapter(categoryAdapter);
            categoryAdapter.setOnItemClickListener(new NewsCategoryClickListener() {
                @Override
                public void onItemClick(View view, NewsCategoryBean category) {
                    // A click on the chip that is already selected does nothing.
                    if (selectedCategory != null && !TextUtils.equals(selectedCategory.id, category.id)) {
                        labelList.clear();
                        selectedLabel = null;
                        selectedCategory = category;
                        if (selectedCategory.list != null && !selectedCategory.list.isEmpty()) {
                            labelList.addAll(selectedCategory.list);
                            selectedLabel = selectedCategory.list.get(0);
                        }
                        // The selection is updated before this redraw so the new chip is
                        // highlighted. The grid is cleared and notified before the request so old
                        // posts don't stay visible while loading, and loadNews(1) raises the
                        // generation so late answers for the old category are dropped.
                        refreshCategoryViews();
                        newsList.clear();
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("正在加载,请稍后...");
                        if (newsAdapter != null) {
                            newsAdapter.notifyDataSetChanged();
                        }
                        loadNews(1);
                    }
                }
            });
        }else {
            categoryAdapter.notifyDataSetChanged();
        }
        if (labelAdapter == null) {
            labelRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            labelAdapter = new CategoryAdapter(labelList);
            labelRecycler.setAdapter(labelAdapter);
            labelAdapter.setOnItemClickListener(new CategoryClickListener() {
                @Override
                public void onItemClick(View view, CategoryBean label) {
                    // Same flow as a category click, but the category and its label list stay as
                    // they are.
                    if (selectedLabel != null && !TextUtils.equals(selectedLabel.id, label.id)) {
                        selectedLabel = label;
                        refreshCategoryViews();
                        newsList.clear();
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("正在加载,请稍后...");
                        if (newsAdapter != null) {
                            newsAdapter.notifyDataSetChanged();
                        }
                        loadNews(1);
                    }
                }
            });
        }else {
            labelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the views, wires the search box, the refresh layout and the floating buttons, and only
     * then starts the category request, whose callbacks need these views.
     */
    private void initViews(View view) {
        categoryRecycler = view.findViewById(R.id.recycler_category);
        labelRecycler = view.findViewById(R.id.recycler_label);
        videoPostButton = view.findViewById(R.id.fab_post_video);
        imagePostButton = view.findViewById(R.id.fab_post_image);
        fabMenu = view.findViewById(R.id.fab_menu);
        fabArrowIcon = view.findViewById(R.id.fab_arrow_icon);
        searchInput = view.findViewById(R.id.edit_input);
        // The keyboard's action key becomes a search key.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action reloads from page 1 with the current text; returning true
                // consumes it, and any other action is passed on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadNews(1);
                    DensityUtil.hideSoftKeyboard(searchInput, mActivity);
                    return true;
                }
                return false;
            }
        });
        newsRecycler = view.findViewById(R.id.recycler_news);
        emptyView = view.findViewById(R.id.empty_view);
        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.ff3b41, R.color.ff824d);
        refreshLayout.setRefreshHeader(new MaterialHeader(mActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // With auto load-more, reaching the end of the grid fires onLoadMore without a drag.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Categories failed to load earlier: retry them before the news list
                if (categoryList.isEmpty()) {
                    loadCategories();
                }else {
                    loadNews(1);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Uses the field, which already points past the last page received; after a first
                // page of 20 posts it is 2.
                loadNews(page);
            }
        });
        videoPostButton.setOnClickListener(this);
        imagePostButton.setOnClickListener(this);
        fabMenu.setOnClickListener(this);
        loadCategories();
    }

    /**
     * Requests one page of posts for the current category, label and search text; page 1 replaces
     * the grid and later pages append to it.
     */
    public void loadNews(int page) {
        // A new first page makes answers to earlier requests stale.
        if (page == 1) {
            loadGeneration++;
        }
        final int generation = loadGeneration;
        // Without a full selection there is nothing to ask for: the list is emptied, any running
        // header or footer animation is ended and the empty text is shown.
        if (selectedCategory == null || selectedLabel == null) {
            newsList.clear();
            if (refreshLayout.getState() == RefreshState.Refreshing) {
                refreshLayout.finishRefresh();
            }
            if (refreshLayout.getState() == RefreshState.Loading) {
                refreshLayout.finishLoadMore();
            }
            refreshNewsList();
            return;
        }
        // Stored before the request so onSuccessParsed can tell whether to replace the list or
        // append to it.
        this.page = page;
        String searchText = searchInput.getText().toString().trim();
        // Only the search text is URL-encoded; the ids are inserted as they are. Example: page 2
        // of label 7 in category 3 with no search gives
        // page=2&pagesize=20&search=&forum_category_pid=3&forum_category_id=7.
        HttpUtil.get("/api.php/api/forum?page=" + page + "&pagesize=" + pageSize + "&search=" + Uri.encode(searchText) + "&forum_category_pid=" + selectedCategory.id + "&forum_category_id=" + selectedLabel.id, new JsonObjectCallback<NewsInfoListBean>(NewsInfoListBean.class) {
            @Override
            public void onRequestDone() {
                // Checks the state so that only the animation that is actually running gets
                // finished.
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
                // Both are finished as failed, because the request may have come from either a
                // refresh or a load-more.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // Posts already on screen stay visible after a failure; the error text appears
                // only when the grid is empty.
                if (newsList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                }else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccessParsed(NewsInfoListBean data) {
                // Only the success path checks the generation; onRequestDone and onErrorHandled
                // still run for a stale request.
                if (generation != loadGeneration) {
                    return;
                }
                // A first page replaces the grid, and any other page is appended after what is
                // already shown.
                if (NewsListFragment2.this.page == 1) {
                    newsList.clear();
                }
                if (data != null && data.list != null && data.list.size() > 0) {
                    // A short page means there is nothing more to load
                    refreshLayout.setNoMoreData(data.list.size() < pageSize ? true : false);
                    // The page advances only when posts arrived.
                    NewsListFragment2.this.page++;
                    newsList.addAll(data.list);
                }else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshNewsList();
            }
        });
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * 501 is the request code both post buttons use, so a confirmed post reloads from page 1 and
     * the new post can appear.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload after a post has been published
        if (requestCode == 501 && resultCode == Activity.RESULT_OK) {
            loadNews(1);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        // If either post button is showing, the menu collapses: the arrow turns to -90 degrees,
        // both buttons slide 150 pixels down and are hidden. Otherwise the arrow turns to 90
        // degrees and the buttons slide back up and are shown.
        if (v == fabMenu) {
            if (imagePostButton.getVisibility() == View.VISIBLE || videoPostButton.getVisibility() == View.VISIBLE) {
                ObjectAnimator animatorV = ObjectAnimator.ofFloat(fabArrowIcon, "rotation", 0f, -90f);
                animatorV.setDuration(300);
                animatorV.start();
                ObjectAnimator.ofFloat(videoPostButton, "translationY", 0f, 150f).setDuration(400).start();
                ObjectAnimator.ofFloat(imagePostButton, "translationY", 0f, 150f).setDuration(400).start();
                imagePostButton.setVisibility(View.GONE);
                videoPostButton.setVisibility(View.GONE);
            } else {
                ObjectAnimator animatorV = ObjectAnimator.ofFloat(fabArrowIcon, "rotation", 0f, 90f);
                animatorV.setDuration(300);
                animatorV.start();
                ObjectAnimator.ofFloat(videoPostButton, "translationY", 150f, 0f).setDuration(400).start();
                ObjectAnimator.ofFloat(imagePostButton, "translationY", 150f, 0f).setDuration(400).start();
                imagePostButton.setVisibility(View.VISIBLE);
                videoPostButton.setVisibility(View.VISIBLE);
            }
        }else if (v == imagePostButton) {
            ObjectAnimator animatorV = ObjectAnimator.ofFloat(fabArrowIcon, "rotation", 0f, -90f);
            animatorV.setDuration(300);
            animatorV.start();
            ObjectAnimator.ofFloat(videoPostButton, "translationY", 0f, 150f).setDuration(400).start();
            ObjectAnimator.ofFloat(imagePostButton, "translationY", 0f, 150f).setDuration(400).start();
            imagePostButton.setVisibility(View.GONE);
            videoPostButton.setVisibility(View.GONE);
            Intent intent = new Intent(mActivity, PushNewsInfoActivity.class);
            intent.putExtra("type", 1);
            startActivityForResultSafely(intent, 501);
        }else if (v == videoPostButton) {
            ObjectAnimator animatorV = ObjectAnimator.ofFloat(fabArrowIcon, "rotation", 0f, -90f);
            animatorV.setDuration(300);
            animatorV.start();
            ObjectAnimator.ofFloat(videoPostButton, "translationY", 0f, 150f).setDuration(400).start();
            ObjectAnimator.ofFloat(imagePostButton, "translationY", 0f, 150f).setDuration(400).start();
            imagePostButton.setVisibility(View.GONE);
            videoPostButton.setVisibility(View.GONE);
            Intent intent = new Intent(mActivity, PushNewsInfoActivity.class);
            intent.putExtra("type", 2);
            startActivityForResultSafely(intent, 501);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is not attached here; the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_news_list2, container, false);
    }

    @Override
    public void onDestroy() {
        // Frees every video player from the Jzvd library before the fragment goes away.
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback follows the fragment lifecycle through the library's pause and resume hooks.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflation is complete here, so the views can be looked up; initViews also starts the
        // first network load.
        initViews(view);
    }

    /**
     * Adapter for the top-level category strip; the chosen chip is marked with setSelected, so its
     * look comes from the layout's state-based resources.
     */
    private class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryViewHolder> {

        private List<NewsCategoryBean> categories;
        private NewsCategoryClickListener clickListener;

        public NewsCategoryAdapter(List<NewsCategoryBean> categories) {
            this.categories = categories;
        }

        @Override
        public void onBindViewHolder(NewsCategoryViewHolder holder, int position) {
            NewsCategoryBean category = categories.get(position);
            // The tag carries the bound bean, so the single listener made in onCreateViewHolder
            // reports the current item even after the view is recycled.
            holder.itemView.setTag(category);
            holder.tvName.setText(category.title);
            if (selectedCategory != null && TextUtils.equals(selectedCategory.id, category.id)) {
                holder.tvName.setSelected(true);
            }else {
                holder.tvName.setSelected(false);
            }
        }

        @NonNull
        @Override
        public NewsCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View newsCategoryView = LayoutInflater.from(mActivity).inflate(R.layout.layout_news_category3, null);
            newsCategoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, (NewsCategoryBean) v.getTag());
                    }
                }
            });
            return new NewsCategoryViewHolder(newsCategoryView);
        }

        public void setOnItemClickListener(NewsCategoryClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private class NewsCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public NewsCategoryViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Adapter for the label strip under the chosen category; it highlights with explicit text
     * colors and background drawables rather than the selected state.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private List<CategoryBean> categories;
        private CategoryClickListener clickListener;

        public CategoryAdapter(List<CategoryBean> categories) {
            this.categories = categories;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            CategoryBean category = categories.get(position);
            holder.itemView.setTag(category);
            holder.tvName.setText(category.title);
            if (selectedLabel != null && TextUtils.equals(selectedLabel.id, category.id)) {
                holder.tvName.setTextColor(Color.parseColor("#F34B4D"));
                holder.tvName.setBackgroundResource(R.drawable.shape_r2_ffffff);
            }else {
                holder.tvName.setTextColor(Color.parseColor("#999999"));
                holder.tvName.setBackgroundResource(R.drawable.shape_r4_14eaeaea);
            }
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View labelView = LayoutInflater.from(mActivity).inflate(R.layout.layout_news_label6, null);
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, (CategoryBean) v.getTag());
                    }
                }
            });
            return new CategoryViewHolder(labelView);
        }

        public void setOnItemClickListener(CategoryClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Adapter for the post grid; its list is the fragment's newsList, the same object under the
     * same name.
     */
    private class NewsInfoAdapter extends RecyclerView.Adapter<NewsInfoViewHolder> {

        private List<NewsInfoBean> newsList;
        private NewsInfoClickListener clickListener;

        public NewsInfoAdapter(List<NewsInfoBean> newsList) {
            this.newsList = newsList;
        }

        @Override
        public void onBindViewHolder(NewsInfoViewHolder holder, int position) {
            NewsInfoBean newsInfo = newsList.get(position);
            holder.itemView.setTag(newsInfo);
            // The badge is reset on every bind because holders are reused, and it is shown only
            // when publisher equals "1".
            holder.tvBadge.setVisibility(View.GONE);
            if (TextUtils.equals("1", newsInfo.publisher)) {
                holder.tvBadge.setText("平台认证");
                holder.tvBadge.setVisibility(View.VISIBLE);
            }
            // Type "2" posts take their cover from the video field, and all others take the first
            // image of img; when that source is missing, no cover is loaded.
            if (TextUtils.equals("2", newsInfo.type)) {
                if (newsInfo.video != null && !TextUtils.isEmpty(newsInfo.video)) {
                    ViewHolder.loadBitmapImage(mActivity, holder.ivCover, newsInfo.video);
                }
            }else {
                if (newsInfo.img != null && !newsInfo.img.isEmpty()) {
                    ViewHolder.loadBitmapImage(mActivity, holder.ivCover, newsInfo.img.get(0));
                }
            }
            ViewHolder.loadImage(mActivity, holder.ivAvatar, newsInfo.publisher_portrait);
            holder.tvTitle.setText(newsInfo.title);
            holder.tvPublisher.setText(newsInfo.publisher_name);
            holder.tvLikes.setText(newsInfo.likes);
        }

        @NonNull
        @Override
        public NewsInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View newsInfoView = LayoutInflater.from(mActivity).inflate(R.layout.layout_news_list2, null);
            newsInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, (NewsInfoBean) v.getTag());
                    }
                }
            });
            return new NewsInfoViewHolder(newsInfoView);
        }

        public void setOnItemClickListener(NewsInfoClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }
    }

    /**
     * Caches the views of one post card so binding needs no lookups.
     */
    private class NewsInfoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivCover;
        private final ImageView ivAvatar;
        private final TextView tvTitle;
        private final TextView tvPublisher;
        private final TextView tvLikes;
        private final TextView tvBadge;

        public NewsInfoViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.niv);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPublisher = itemView.findViewById(R.id.tv_username);
            tvLikes = itemView.findViewById(R.id.tv_likes);
            tvBadge = itemView.findViewById(R.id.tv_badge);
        }
    }

    /**
     * Callback for a tapped post card, receiving the bean stored in the card's tag.
     */
    interface NewsInfoClickListener {
        void onItemClick(View view, NewsInfoBean newsInfoBean);
    }

    /**
     * Callback for a tapped category chip, receiving its bean from the tag.
     */
    interface NewsCategoryClickListener {
        void onItemClick(View view, NewsCategoryBean categoryBean);
    }

    /**
     * Callback for a tapped label chip, receiving its bean from the tag.
     */
    interface CategoryClickListener {
        void onItemClick(View view, CategoryBean labelBean);
    }
}
