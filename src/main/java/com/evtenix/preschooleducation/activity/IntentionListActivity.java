/*
 * Shows the current user's published forum posts as a paged, pull-to-refresh list whose rows
 * expand to show the people who registered intention on each post. Startup takes a single location
 * fix first, and the location callback loads page 1, so the coordinates are ready when a row later
 * asks for its intentions. loadNewsPage fills newsList page by page and keeps the next page in
 * pageIndex, while loadIntentions caches each post's people in intentionsByNews the first time
 * that post is expanded. Every data change goes through refreshList, which rebinds the rows from
 * those two collections, and markIntention updates one person's mark flag on the server and then
 * locally.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.IntentionPersonBean;
import com.evtenix.preschooleducation.bean.NewsInfoBean;
import com.evtenix.preschooleducation.bean.NewsInfoDetailIntentionListBean;
import com.evtenix.preschooleducation.bean.NewsInfoListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 意向列表
 */
public class IntentionListActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private NewsItemAdapter adapter;
    /**
     * Backing list of the adapter; it is changed in place (cleared on page 1, appended to
     * afterwards) because the adapter holds this same instance.
     */
    private ArrayList<NewsInfoBean> newsList = new ArrayList<>();
    /**
     * Intentions per post id; a present key means that post's intentions were already fetched.
     * Entries are only ever added, so a pull-to-refresh keeps the cached people.
     */
    private HashMap<String, List<IntentionPersonBean>> intentionsByNews = new HashMap<>();

    /**
     * Last fix from the location callback; it stays 0 until a fix succeeds, and loadIntentions
     * then sends empty lat and lng parameters.
     */
    private double latitude;
    private double longitude;

    /**
     * pageSize is also the full-page threshold: a response with fewer items ends paging. pageIndex
     * is the page the latest request asked for, and after a successful non-empty page it points to
     * the next page to load.
     */
    private int pageSize = 20;
    private int pageIndex = 1;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intentions);
        initTitleBar();
        initLocation();
        initViews();
    }

    private void initTitleBar() {
        getHeadBar().setTitleText("意向列表");
        getHeadBar().setShadowVisible(true);
    }

    /**
     * Recreated by each initLocation call; the previous client is stopped and destroyed first.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    /**
     * Also called again after the location permission is granted, which restarts positioning and,
     * through the callback, reloads page 1.
     */
    private void initLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Both success and failure fall through to loading page 1, so the list appears
                // even without a location; only a null result leaves the list unloaded.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        amapLocation.getLocationType();
                        latitude = amapLocation.getLatitude();
                        longitude = amapLocation.getLongitude();
                        String address = amapLocation.getAddress();
                        AppLogger.debug("address:" + address + ",lat:" + latitude + ",lng:" + longitude);
                    } else {
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                        AppLogger.debug("AmapError:====location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }

                    loadNewsPage(1);
                }
            }
        });

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot positioning: the listener fires once per startLocation, which keeps the page-1
        // load from repeating.
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        locationOption.setMockEnable(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_listView);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.white, R.color.text_content);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Auto load-more calls onLoadMore when the list is scrolled to its end, until
        // setNoMoreData(true) is set.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadNewsPage(1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageIndex already holds the next page after the last success, e.g. 2 after a
                // full first page.
                loadNewsPage(pageIndex);
            }
        });

        // Request code 101 is matched in onRequestPermissionsResult; the first location attempt
        // has already started in initLocation, and page 1 loads from either branch of its
        // callback.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single-permission answer to request 101 is handled; on grant the client is
        // rebuilt so a fresh fix is taken.
        if (requestCode == 101
                && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                initLocation();
            } else {
                ToastUtil.showToast("没有授予定位权限,无法获取距离");
            }
        }
    }

    private void loadNewsPage(int pn) {
        // Recording pn before the request lets the success callback drop responses that belong to
        // an older request.
        pageIndex = pn;
        final String url = "/api.php/api/forum/myForumPut?page=" + pn + "&pagesize=" + pageSize + "&publisher=2";
        JsonObjectCallback<NewsInfoListBean> callback = new JsonObjectCallback<NewsInfoListBean>(NewsInfoListBean.class) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestDone() {
                // The layout state tells which gesture started this request, so only that
                // indicator is finished.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccessParsed(NewsInfoListBean data) {
                // Stale-response guard: if a refresh (pn 1) starts while page 3 is loading,
                // pageIndex becomes 1 and the page-3 result is ignored instead of being appended
                // to the new list.
                if (pn != pageIndex) {
                    return;
                }
                if (pageIndex == 1) {
                    newsList.clear();
                }
                if (data != null && data.list != null && data.list.size() > 0) {
                    // Example with pageSize 20: 20 items keep load-more enabled and move pageIndex
                    // from 1 to 2; 7 items are appended but mark the end; an empty or missing list
                    // also marks the end and does not advance pageIndex.
                    if (data.list.size() < pageSize) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    pageIndex++;
                    newsList.addAll(data.list);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorHint) {
                super.onErrorHandled(errorCode, errorHint);
                // Both indicators are finished as failed because either gesture may have started
                // the request. The error text shows only when nothing has loaded yet; otherwise
                // the existing rows stay visible.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (newsList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        };
        HttpUtil.get(url, callback);
    }

    private void loadIntentions(final NewsInfoBean news) {
        // pagesize 10000 fetches all of a post's intentions in one request; latitude and longitude
        // are sent only when positive, otherwise as empty values.
        String url = "/api.php/api/forum/myForumIntention?page=1&pagesize=10000&id=" + news.id + "&is_mark=-1&lat=" + (latitude > 0 ? latitude : "") + "&lng=" + (longitude > 0 ? longitude : "");
        JsonObjectCallback<NewsInfoDetailIntentionListBean> callback = new JsonObjectCallback<NewsInfoDetailIntentionListBean>(NewsInfoDetailIntentionListBean.class) {
            @Override
            public void onSuccessParsed(NewsInfoDetailIntentionListBean bean) {
                if (bean != null && bean.list != null) {
                    // Caching the list marks the post as loaded, so later expansions toggle
                    // visibility without another request; a null body leaves the post uncached,
                    // and refreshList shows it with no people.
                    intentionsByNews.put(news.id, bean.list);
                }
                refreshList();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorHint) {
                super.onErrorHandled(errorCode, errorHint);
                // Collapses the row again so the next tap retries the request.
                news.isClose = true;
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        };
        HttpUtil.get(url, callback);
    }

    /**
     * Central redraw: it toggles the empty hint and creates the adapter over newsList on first
     * use; after that, notifyDataSetChanged rebinds every row from newsList and intentionsByNews.
     */
    private void refreshList() {
        if (newsList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new NewsItemAdapter(this, newsList, R.layout.item_opportunity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class NewsItemAdapter extends CommonAdapter<NewsInfoBean> {
        public NewsItemAdapter(Context mContext, List<NewsInfoBean> mList, int resId) {
            super(mContext, mList, resId);
        }

        /**
         * Binds one post row: the arrow and child list follow isClose, and the unmarked hint comes
         * from the cached intentions when present, or from the server's not_mark_number otherwise.
         */
        @Override
        public void convert(final ViewHolder holder, final NewsInfoBean news, int position) {
            LinearLayout titleLayout = (LinearLayout) holder.findView(R.id.ll_iop_title_layout);
            TextView titleTv = (TextView) holder.findView(R.id.tr_iop_title);
            TextView intentionNotMarkTv = (TextView) holder.findView(R.id.tr_iop_mark_hint);
            ImageView flagIv = (ImageView) holder.findView(R.id.img_iop_arrow);
            ListView lv_intentions = (ScrollListView) holder.findView(R.id.lv_iop_intentions);

            titleTv.setText(news.title);
            // Reset on every bind; the later branches turn it on only if this post has unmarked
            // people.
            intentionNotMarkTv.setVisibility(View.GONE);
            if (news.isClose) {
                flagIv.setImageResource(R.mipmap.slide_right_gray);
                lv_intentions.setVisibility(View.GONE);
            } else {
                flagIv.setImageResource(R.mipmap.slide_down_gray);
                lv_intentions.setVisibility(View.VISIBLE);
            }

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a post with no cached intentions starts the request and returns; the
                    // row redraws when the request succeeds, and on failure isClose is set back to
                    // true.
                    if (news.isClose) {
                        news.isClose = false;
                        if (!intentionsByNews.containsKey(news.id)) {
                            loadIntentions(news);
                            return;
                        }
                    } else {
                        news.isClose = true;
                    }
                    refreshList();
                }
            });

            // With cached intentions, the hint shows if any person has is_mark "0"; e.g. three
            // people with marks 1, 0, 1 show it.
            if (!intentionsByNews.isEmpty() && intentionsByNews.containsKey(news.id)) {
                List<IntentionPersonBean> intentions = intentionsByNews.get(news.id);
                for (IntentionPersonBean intention : intentions) {
                    if (TextUtils.equals("0", intention.is_mark)) {
                        intentionNotMarkTv.setVisibility(View.VISIBLE);
                    }
                }
                // Child adapter over the cached list; the item click handler reads the same list,
                // so a click position points to the same person.
                lv_intentions.setAdapter(new CommonAdapter<IntentionPersonBean>(IntentionListActivity.this, intentionsByNews.get(news.id), R.layout.item_intention) {
                    @Override
                    public void convert(ViewHolder holder, final IntentionPersonBean intention, int position) {
                        ImageView iv_head = (ImageView) holder.findView(R.id.img_ioi_head);
                        TextView nameTv = (TextView) holder.findView(R.id.tr_ioi_name);
                        TextView mobileTv = (TextView) holder.findView(R.id.tr_ioi_mobile);
                        TextView markTv = (TextView) holder.findView(R.id.tr_ioi_mark);
                        TextView markedTv = (TextView) holder.findView(R.id.tr_ioi_marked);
                        TextView distanceTv = (TextView) holder.findView(R.id.tr_ioi_distance);
                        // Only "1" counts as marked; any other value, including null, shows the
                        // mark button.
                        if (TextUtils.equals("1", intention.is_mark)) {
                            markedTv.setVisibility(View.VISIBLE);
                            markTv.setVisibility(View.GONE);
                        } else {
                            markedTv.setVisibility(View.GONE);
                            markTv.setVisibility(View.VISIBLE);
                        }

                        // Distance and unit come from the server, which was given the lat and lng
                        // in loadIntentions; a value of zero or less hides the text.
                        if (intention.distance > 0) {
                            distanceTv.setText("据您 " + intention.distance + " " + intention.unit);
                            distanceTv.setVisibility(View.VISIBLE);
                        } else {
                            distanceTv.setText("");
                            distanceTv.setVisibility(View.GONE);
                        }

                        ViewHolder.loadImage(IntentionListActivity.this, iv_head, intention.portrait);
                        nameTv.setText(intention.nickname);
                        mobileTv.setText(intention.mobile);
                        markTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                markIntention(intention);
                            }
                        });
                    }
                });

                lv_intentions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        List<IntentionPersonBean> intentions = intentionsByNews.get(news.id);
                        if (intentions == null || intentions.isEmpty()) {
                            return;
                        }
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call.
                        IntentionPersonBean intention = intentions.get(position);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + intention.mobile);
                        intent.setData(data);
                        startActivitySafely(intent);
                    }
                });
            } else {
                // Cleared so an uncached post shows no people and no click handler from an earlier
                // binding.
                lv_intentions.setAdapter(null);
                lv_intentions.setOnItemClickListener(null);
                if (news.not_mark_number > 0) {
                    intentionNotMarkTv.setVisibility(View.VISIBLE);
                } else {
                    intentionNotMarkTv.setVisibility(View.GONE);
                }
            }
        }
    }

    private void markIntention(final IntentionPersonBean intention) {
        // The :id placeholder in the path is replaced with the person's id before the PUT.
        String markUrl = "/api.php/api/forum/mark/:id".replace(":id", intention.id);
        NetCallback callback = new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                // Local update after any successful response; refreshList rebinds, so the row
                // shows the marked label and, if this was the post's last unmarked person, hides
                // the post's hint.
                intention.is_mark = "1";
                refreshList();
            }
        };
        HttpUtil.put(markUrl, callback);
    }

    @Override
    public void onDestroy() {
        // The location client is stopped and released before the activity is torn down.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }
}
