/*
 * Plays a vertically paged list of news videos, loaded from the forum endpoint using the newsId,
 * categoryId and labelId intent extras. setupPager wires VideoAdapter and ViewPagerLayoutManager
 * over the shared videos list. Page events call playVideoAt, which starts the player in the
 * RecyclerView's first child and watches its progress so a paid, unbought video pauses after a
 * preview and shows the pay dialog. setPayPosition records which item is being paid for, and
 * PayResultReceiver, registered in onCreate and unregistered in onDestroy, marks that item paid on
 * success, refreshes the list and plays it again. Playback follows the activity: paused in
 * onPause, resumed in onResume, released in onDestroy.
 */
package com.evtenix.preschooleducation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.NewsInfoVideoDetailBean;
import com.evtenix.preschooleducation.customJzvd.JzvdStdTikTok;
import com.evtenix.preschooleducation.tiktok.PageSwitchListener;
import com.evtenix.preschooleducation.tiktok.ViewPagerLayoutManager;
import com.evtenix.preschooleducation.tiktok.VideoAdapter;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.net.JsonListCallback;

import java.util.ArrayList;
import java.util.List;

public class NewsInfoVideoDetailActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private ViewPagerLayoutManager viewPagerLayoutManager;
    private VideoAdapter videoAdapter;
    /**
     * Position of the page last started. It begins at -1 so the first onPageSelected plays even
     * when its position is 0.
     */
    private int currentPosition = -1;
    private String categoryId;
    private String labelId;
    private String newsId;
    /**
     * This same list instance is handed to VideoAdapter, so it is cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<NewsInfoVideoDetailBean> videos = new ArrayList<>();
    private PayResultReceiver receiver;
    /**
     * Stays -1 until setPayPosition is called, and the receiver ignores a success while it is
     * negative.
     */
    private int payPosition = -1;

    @Override
    protected boolean hasHeadBar() {
        return false;
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.black)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the press, such as leaving full
        // screen, and then the activity stays open.
        if (Jzvd.backPress()) return;
        super.onBackPressed();
    }

    private void playVideoAt(final int currentPosition) {
        if (recyclerView == null) return;
        // Child 0 of the RecyclerView is used as the player view; the position argument only
        // selects the data item whose price and payment state are checked.
        View view = recyclerView.getChildAt(0);
        if (view == null) return;
        final NewsInfoVideoDetailBean newsInfoVideoDetailBean = videos.get(currentPosition);
        final JzvdStdTikTok jzvdStd = view.findViewById(R.id.video_player);
        try {
            if (jzvdStd != null) {
                jzvdStd.startVideoAfterPreloading();
            }
            // Paid videos that are not yet bought stop after a 10-second preview and ask for payment
            jzvdStd.setProgressListener(new JzvdStdTikTok.ProgressListener() {
                @Override
                public void onProgress(int progress, long curPosition, long duration) {
                    if (jzvdStd.state == Jzvd.STATE_PLAYING) {
                        if (!TextUtils.isEmpty(newsInfoVideoDetailBean.price)) {
                            // A price of 0 or less counts as free, and a null is_pay marks the
                            // video as not bought. The receiver sets is_pay to "true" after
                            // payment, which stops this check from firing.
                            if (Double.parseDouble(newsInfoVideoDetailBean.price) > 0) {
                                if (newsInfoVideoDetailBean.is_pay == null) {
                                    // Trace: a 60000 ms video pauses on the first tick at or after
                                    // curPosition 10000, while a video of 10000 ms or shorter
                                    // pauses on its first playing tick, so it gets no preview at
                                    // all.
                                    if (duration <= 10000 || (duration > 10000 && curPosition >= 10000)) {
                                        // Pausing the media, setting the pause state and
                                        // refreshing the start button leave the player visibly
                                        // paused. The state is no longer STATE_PLAYING, so later
                                        // ticks do not reopen the dialog until playback resumes.
                                        jzvdStd.mediaInterface.pause();
                                        jzvdStd.onStatePause();
                                        jzvdStd.updateStartImage();
                                        videoAdapter.showPayDialog(newsInfoVideoDetailBean.id, currentPosition);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void loadVideos() {
        // The extras go into the path and query unencoded; newsId 7, categoryId 3 and labelId 5
        // give /api.php/api/forum/7?forum_category_pid=3&forum_category_id=5.
        HttpUtil.get("/api.php/api/forum/:id".replace(":id", newsId) + "?forum_category_pid=" + categoryId + "&forum_category_id=" + labelId, new JsonListCallback<NewsInfoVideoDetailBean>(NewsInfoVideoDetailBean.class) {

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(List<NewsInfoVideoDetailBean> newsInfoVideoDetailBeans) {
                // The list is cleared before refilling, so a null or empty response leaves the
                // pager with no pages.
                videos.clear();
                if (newsInfoVideoDetailBeans != null && !newsInfoVideoDetailBeans.isEmpty()) {
                    videos.addAll(newsInfoVideoDetailBeans);
                }
                videoAdapter.notifyDataSetChanged();
            }
        });

    }

    private void setupHeader() {
        ImageView iv_header_left = findViewById(R.id.iv_header_left);
        TextView tv_title = findViewById(R.id.tv_title);
        iv_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title.setText("资讯详情");
    }

    private void setupPager() {
        recyclerView = findViewById(R.id.recyclerView);
        videoAdapter = new VideoAdapter(this, videos);
        viewPagerLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(viewPagerLayoutManager);

        recyclerView.setAdapter(videoAdapter);
        viewPagerLayoutManager.setPageListener(new PageSwitchListener() {
            @Override
            public void onPageDragged() {
                // Starts item 0 whatever page is shown, without updating currentPosition.
                playVideoAt(0);
            }

            @Override
            public void onPageSelected(final int position, boolean isBottom) {
                // Re-selecting the page already playing is ignored so the video does not restart.
                if (currentPosition == position) {
                    return;
                }
                playVideoAt(position);
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(boolean isNext, int position) {
                // When the page being scrolled away from is the current one, all playback stops,
                // and the next onPageSelected starts the new page.
                if (currentPosition == position) {
                    Jzvd.releaseAllVideos();
                }
            }
        });


        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            // Releases playback when the detached item holds the current video
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Jzvd jzvdStd = view.findViewById(R.id.video_player);
                if (jzvdStd != null) {
                    if (Jzvd.CURRENT_JZVD != null &&
                            jzvdStd.jzDataSource != null &&
                            jzvdStd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                        // Release is skipped when the current player's screen value is 1, even if
                        // its URL matches the detached item.
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != 1) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            }
        });
        loadVideos();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info_video);
        // These extras are read before setupPager, which sends the request that uses them.
        categoryId = getIntent().getStringExtra("categoryId");
        labelId = getIntent().getStringExtra("labelId");
        newsId = getIntent().getStringExtra("newsId");
        initImmersionBar();
        setupHeader();
        setupPager();
        receiver = new PayResultReceiver();
        // Pay results arrive on this app-specific action string, and RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to this receiver.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("Intent.ACTION_NEWS_INFO_DETAIL_VIDEO"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        Jzvd.releaseAllVideos();
        // Pairs with the registration in onCreate; playback is released first so nothing keeps
        // playing once the screen is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    public void setPayPosition(int payPosition) {
        this.payPosition = payPosition;
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String payResult = intent.getStringExtra("WxPayResult");
            AppLogger.debug("VideoPayBroadcast--WxPayResult--:" + payResult);
            // Only the exact string "success" counts. Any other value, or a missing extra, is
            // logged and otherwise ignored.
            if (TextUtils.equals("success", payResult)) {
                if (payPosition >= 0) {
                    // Marking the item paid makes the preview check skip it, so the replay below
                    // runs past the 10-second mark.
                    videos.get(payPosition).is_pay = "true";
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                        // playVideoAt uses the first child view, so payPosition only picks the
                        // data item whose payment state is checked.
                        playVideoAt(payPosition);
                    }
                }
            }
        }
    }
}
