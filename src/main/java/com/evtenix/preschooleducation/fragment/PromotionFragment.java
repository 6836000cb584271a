/*
 * Shows a paged, pull-to-refresh list of visitor records from the radar endpoint, filtered by the
 * "type" argument, an optional start/end time range and the device's coordinates. When the view is
 * created, a one-shot AMap location request starts, and its listener runs the first page load
 * whether the fix succeeds or fails. Pull-down, load-more, the clear button and the public
 * loadPromotions all go through the same loader. That loader stores the page and time range in
 * fields that later gestures reuse. A granted location permission result (code 101) restarts
 * location, which reloads page 1 with the new coordinates.
 */
package com.evtenix.preschooleducation.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.InfoShareDetailActivity;
import com.evtenix.preschooleducation.activity.PromotionMonitoringActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.InfoShareBean;
import com.evtenix.preschooleducation.bean.PromotionListBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.TagUtils;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PromotionFragment extends BaseFragment {
    private PromotionMonitoringActivity activity;
    private TextView emptyView, addressText;
    private ImageView clearButton;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private PromotionAdapter adapter;
    private ArrayList<PromotionListBean> items = new ArrayList<>();
    /**
     * Sent as the is_new query value; it is -1 when the arguments lack the key and stays 0 when
     * there are no arguments at all.
     */
    private int type;
    private RelativeLayout infoLayout;
    private int pageSize = 20;
    private int page = 1;
    /**
     * Empty strings mean no time filter; the last range used is kept here so that refresh and
     * load-more repeat it.
     */
    private String startTime = "", endTime = "";
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    /**
     * Both stay 0 until a location fix succeeds, and only positive values are put into the
     * request; any other value is sent as an empty parameter.
     */
    private double latitude, longitude;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PromotionMonitoringActivity, otherwise this cast throws during
        // attach.
        activity = (PromotionMonitoringActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion, container, false);
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }
        // The listener fires asynchronously after initView has run, and its callback performs the
        // first load of page 1.
        startLocation();

        initView(view);

        // The permission is requested on the parent fragment when this one is nested, and on this
        // fragment otherwise, where code 101 is handled in onRequestPermissionsResult.
        if (!PermissionUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (getParentFragment() == null) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                getParentFragment().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        }
    }

    private void initView(View view) {
        infoLayout = view.findViewById(R.id.infoLayout);
        addressText = view.findViewById(R.id.tvTime);
        clearButton = view.findViewById(R.id.clearButton);
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.emptyView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.main, R.color.black2);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down restarts at page 1 but keeps the current type and time range.
                loadPromotions(1, type, startTime, endTime);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more passes the stored page, which already points one past the last page
                // received.
                loadPromotions(page, type, startTime, endTime);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the range and refreshing makes onRefresh pass empty strings, which
                // hides the range banner and drops the time filter.
                startTime = "";
                endTime = "";
                refreshLayout.autoRefresh();
            }
        });
        // The range banner starts hidden; loadPromotions shows it only when both ends of the range
        // are set.
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Records the page and range before sending the request, so the callbacks and later refresh or
     * load-more gestures use the same values.
     */
    public void loadPromotions(int page, int type, String startTime, String endTime) {
        this.page = page;
        this.startTime = startTime;
        this.endTime = endTime;
        // With start "A" and end "B", the banner reads "A 至 B"; if either end is empty, the banner
        // is hidden.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            addressText.setText(startTime + " 至 " + endTime);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
        // For page 1, type 1, no time range and no location fix, the request is
        // /api.php/api/radar?page=1&pagesize=20&time_start=&time_end=&is_new=1&lat=&lng=.
        HttpUtil.get("/api.php/api/radar?page=" + page + "&pagesize=" + pageSize + "&time_start=" + startTime + "&time_end=" + endTime + "&is_new=" + type + "&lat=" + (latitude > 0 ? latitude : "") + "&lng=" + (longitude > 0 ? longitude : ""), new JsonListCallback<PromotionListBean>(PromotionListBean.class) {
            @Override
            public void onRequestDone() {
                // Only the animation that is running is finished, since refresh and load-more end
                // through different calls.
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
            public void onSuccessParsed(List<PromotionListBean> data) {
                // A page-1 response replaces the list instead of appending to it.
                if (PromotionFragment.this.page == 1) {
                    items.clear();
                }
                if (data != null && data.size() > 0) {
                    // A full page of 20 items keeps load-more enabled; a shorter page marks no
                    // more data.
                    refreshLayout.setNoMoreData(data.size() >= pageSize ? false : true);
                    // The page advances only when rows arrived, so an empty or failed load leaves
                    // the next request on the same page.
                    PromotionFragment.this.page = PromotionFragment.this.page + 1;
                    items.addAll(data);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errCode, String errorInfo) {
                super.onErrorHandled(errCode, errorInfo);
                // Both animations are finished as failed; already loaded rows stay visible, and
                // the error text shows only when the list is empty.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Toggles the empty message, then creates the adapter on the first call or notifies it on
     * later calls.
     */
    private void refreshList() {
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new PromotionAdapter(activity, items, R.layout.item_promotion);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one visitor record: title, tag, address, distance, avatar, time, dwell-time text, and
     * the detail and dial actions.
     */
    private class PromotionAdapter extends CommonAdapter<PromotionListBean> {

        public PromotionAdapter(Context context, List<PromotionListBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, PromotionListBean item, int position) {
            TextView tvTitle = viewHolder.findView(R.id.tvTitle);
            TextView tvTime = viewHolder.findView(R.id.tvTime);
            ImageView ivHead = viewHolder.findView(R.id.ivHead);
            TextView desText = viewHolder.findView(R.id.desText);
            TextView tvTag = viewHolder.findView(R.id.tvTag);
            TextView oneText = viewHolder.findView(R.id.oneText);
            CheckBox checkBox = viewHolder.findView(R.id.checkBox);
            TextView goText = viewHolder.findView(R.id.goText);
            TextView mobileButton = viewHolder.findView(R.id.mobileButton);
            TextView locationText = viewHolder.findView(R.id.locationText);
            TextView distanceText = viewHolder.findView(R.id.distanceText);
            // The checkbox and the single-line text are hidden in every row this adapter binds.
            checkBox.setVisibility(View.GONE);
            oneText.setVisibility(View.GONE);
            if (item.new_title == null || TextUtils.isEmpty(item.new_title)) {
                tvTitle.setText("");
            } else {
                tvTitle.setText(item.new_title);
            }
            // The link to the shared article is shown only for records of type 1.
            if (item.type == 1) {
                goText.setVisibility(View.VISIBLE);
            } else {
                goText.setVisibility(View.GONE);
            }
            String merchant_name;
            // Type 3 records label the tag with the merchant name; every other type uses the
            // service title.
            if (item.type == 3) {
                merchant_name = item.merchant_name;
            } else {
                merchant_name = item.service_title;
            }
            // An empty is_new value gets the green new-customer tag, and any non-empty value gets
            // the blue returning-customer tag.
            if (item.is_new == null || TextUtils.isEmpty(item.is_new)) {
                TagUtils.addTag(activity, tvTag, merchant_name, "新客户", "#00CB8C", 10, R.drawable.shape_0fcb8c_r2);
            } else {
                TagUtils.addTag(activity, tvTag, merchant_name, "老客户", "#4B97FF", 10, R.drawable.shape_4b97ff_r2);
            }
            if (item.address == null || TextUtils.isEmpty(item.address)) {
                locationText.setText("");
            } else {
                locationText.setText(item.address);
            }

            // Distance is shown with its unit only when it is positive, e.g. 1.5 with unit km;
            // otherwise the view is hidden.
            if (item.distance > 0) {
                distanceText.setText("据您" + " " + item.distance + " " + item.unit);
                distanceText.setVisibility(View.VISIBLE);
            } else {
                distanceText.setText("");
                distanceText.setVisibility(View.GONE);
            }
            ViewHolder.loadImage(activity, ivHead, item.portrait);
            tvTime.setText(item.create_time);

            String des;
            // The dwell time is split on colons: "3:25" reads as 3 minutes 25 seconds, and
            // "1:02:03" as 1 hour 2 minutes 3 seconds.
            if (!TextUtils.isEmpty(item.time) && item.time.contains(":")) {
                String[] ts = item.time.split(":");
                if (ts.length == 2) {
                    des = item.nickname + "在页面停留了" + ts[0] + "分" + ts[1] + "秒";
                    desText.setText(des);
                } else if (ts.length == 3) {
                    des = item.nickname + "在页面停留了" + ts[0] + "小时" + ts[1] + "分" + ts[2] + "秒";
                    desText.setText(des);
                }
            } else {
                // With no time, or a time without a colon, the text reports 0 seconds.
                des = item.nickname + "在页面停留了" + 0 + "秒";
                desText.setText(des);
            }

            goText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoShareBean info = new InfoShareBean();
                    // The detail screen gets a bean built only from the record's title and its
                    // parent_id as the article id.
                    info.title = item.new_title;
                    info.id = item.parent_id;
                    Intent intent = new Intent(activity, InfoShareDetailActivity.class);
                    intent.putExtra("info", info);
                    startActivitySafely(intent);
                }
            });

            mobileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    intent.setData(Uri.parse("tel:" + item.mobile));
                    startActivitySafely(intent);
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        // The location client is stopped and destroyed before the fragment goes away, so its
        // listener no longer calls into this fragment.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        //初始化client
        if (null != locationClient) {
            // Each restart first tears down the previous client, so only one client and one
            // listener are active at a time.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(activity);
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (null != location) {
                    //errCode等于0代表定位成功，其他的为定位失败
                    if (location.getErrorCode() == 0) {
                        location.getLocationType();
                        // Coordinates are updated only on a successful fix; on failure they keep
                        // their earlier values, which are 0 before any success.
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        String address = location.getAddress();
                        AppLogger.debug("address:" + address + ",lat:" + latitude + ",lng:" + longitude);
                    } else {
                        //定位失败
                        AppLogger.debug("AmapError:" + "====location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                    }
                    // The first page is loaded on success or failure alike, so the list appears
                    // even without a location fix.
                    loadPromotions(1, type, startTime, endTime);
                }
            }
        };
        //设置定位监听
        locationClient.setLocationListener(locationListener);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否只定位一次
        locationOption.setOnceLocation(true);
        // With one-shot mode, the listener fires once per startLocation call, so each restart
        // causes exactly one reload.
        locationOption.setOnceLocationLatest(true);
        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // 设置是否允许模拟位置
        locationOption.setMockEnable(true);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single-permission result for request 101 is handled; if granted, location
        // restarts, which reloads page 1 with coordinates.
        if (requestCode == 101 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startLocation();
            } else {
                ToastUtil.showToast("没有授予定位权限,无法获取距离");
            }

        }
    }
}
