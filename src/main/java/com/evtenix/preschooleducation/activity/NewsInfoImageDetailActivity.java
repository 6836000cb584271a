/*
 * Shows the detail page of one picture-style news item. onCreate reads the news, category and
 * label ids from the launching Intent, finds the views, starts a one-shot location fix and
 * registers a pay-result receiver. loadDetail fetches the item, and bindDetail fills the header,
 * banner pages and liker avatars, then picks the free or paid panel. Each location callback
 * reloads the list of interested people, sending the fix's coordinates. The pay/share button opens
 * either a pay dialog or a share sheet. The pay dialog creates an order and hands WeChat a payment
 * request. The share sheet sends a mini-program card to a chat or builds a poster the user can
 * save; a "success" pay broadcast is kept in wxPayResult and later treated as paid.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.BannerBean;
import com.evtenix.preschooleducation.bean.IntentionPersonBean;
import com.evtenix.preschooleducation.bean.NewsInfoDetailIntentionListBean;
import com.evtenix.preschooleducation.bean.NewsInfoImageDetailBean;
import com.evtenix.preschooleducation.bean.WxShareFriendBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.BitmapUtils;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ImageSaveUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.BannerViewHolder;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 幼教播报 图片类 详情
 * 暂无内容时显示emptyView
 */
public class NewsInfoImageDetailActivity extends BaseActivity {
    //布局
    private BannerViewPager<BannerBean, BannerViewHolder> bannerPager;
    private ImageView logoView;
    private TextView merchantNameView, tagView, titleView, createTimeView, contentView3;
    /**
     * Panel shown when the item is free, already paid, or paid during this session; bindDetail and
     * PayResultReceiver always set it together with payLayout, so exactly one of the two is
     * visible once a decision is made.
     */
    private LinearLayout freeLayout;
    private TextView payContentView;
    /**
     * Panel shown while payment is still required; hidden until bindDetail has checked the price
     * and is_pay.
     */
    private LinearLayout payLayout;

    private RecyclerView pictureRecycler;
    private TextView likesView;
    private TextView shareView;
    /**
     * Tapping this view opens either the share sheet or the pay dialog, depending on the price,
     * is_pay and wxPayResult.
     */
    private TextView payButton;
    /**
     * Shared status text under the intention list: shows a no-data or load-failure message and is
     * hidden whenever intentionList has entries.
     */
    private TextView emptyView;
    /**
     * Rows are people from intentionList; tapping a row opens the dialer with that person's
     * number.
     */
    private ScrollListView intentionListView;
    //Receiver
    private PayResultReceiver payResultReceiver;
    //Data
    private String categoryId;//父分类id
    private String labelId;//标签id
    /**
     * Id of the news item; it becomes the path parameter of the detail request, the forum_id of
     * orders and the id of the intention query.
     */
    private String newsId;
    private String orderId;
    /**
     * Last WxPayResult extra received by PayResultReceiver; while it equals "success" the pay
     * button opens the share sheet even if the loaded detail still says unpaid.
     */
    private String wxPayResult;

    /**
     * Stays 0 until a location fix succeeds; loadIntentions sends an empty lat for any value not
     * above 0.
     */
    private double latitude;//用户所在纬度
    private double longitude;//用户所在经度
    /**
     * Backing list handed to the banner pager in initBanner; bindDetail rebuilds it from
     * detailBean.img on each load.
     */
    private ArrayList<BannerBean> bannerList = new ArrayList<>();
    private ArrayList<IntentionPersonBean> intentionList = new ArrayList<>();
    /**
     * Liker avatar URLs; PictureAdapter holds this same list, so clearing and refilling it in
     * bindDetail is what changes the adapter's contents.
     */
    private ArrayList<String> likesList = new ArrayList<>();
    /**
     * Created lazily on the first refreshIntentions call and reused afterwards.
     */
    private IntentionPersonAdapter intentionAdapter;
    private PictureAdapter pictureAdapter;
    /**
     * Null until the detail request succeeds; the pay button and share sheet check it before using
     * it.
     */
    private NewsInfoImageDetailBean detailBean;

    /**
     * 定位
     */
    public AMapLocationClient locationClient = null;
    /**
     * Replaced with a fresh option object on every initLocation call.
     */
    public AMapLocationClientOption locationOption = null;

    @Override
    protected boolean hasHeadBar() {
        // Makes BaseActivity show its head bar, whose title initTitle sets.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_news_info_detail);
        // The extras are read before initViews, because initViews starts loadDetail, which builds
        // its URL from these ids.
        categoryId = getIntent().getStringExtra("categoryId");
        labelId = getIntent().getStringExtra("labelId");
        newsId = getIntent().getStringExtra("newsId");
        initTitle();
        // Location starts before the permission check below; if the user grants permission later,
        // onRequestPermissionsResult calls initLocation again, which tears this client down first.
        initLocation();
        initViews();
        payResultReceiver = new PayResultReceiver();
        // Registered as not exported, so broadcasts from other apps do not reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, payResultReceiver, new IntentFilter("Intent.ACTION_NEWS_INFO_DETAIL_IMAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (!PermissionUtil.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            // Request code 101 is the one onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 101);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (bannerPager != null) {
            // Banner auto-scroll runs only while the screen is in the foreground; onPause stops it
            // again.
            bannerPager.startLoop();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(payResultReceiver);
        if (locationClient != null) {
            // Stops and then destroys the location client so it releases its resources before the
            // activity goes away.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null) {
            bannerPager.stopLoop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single-entry result for code 101 is handled; any other request code goes just to
        // the superclass.
        if (requestCode == 101 && grantResults.length == 1) {
            // Both the result array and a fresh PermissionUtil check must agree before location is
            // restarted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtil.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                initLocation();
            } else {
                // On denial no new fix is attempted, so unless an earlier fix succeeded the
                // coordinates stay 0 and intention requests go out with empty lat and lng.
                ToastUtil.showToast("没有授予定位权限,暂时无法获取距离");
            }
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // The order request carries only the news id, under the key forum_id.
        HashMap<String, String> params = new HashMap<>();
        params.put("forum_id", newsId);
        HttpUtil.post("/api.php/api/forum/order", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                JSONObject dataObject = JsonUtils.toJsonObject(data);
                // The server's order_id is stored and passed straight to startWxPay, so payment
                // starts in the same callback that receives the order.
                String id = dataObject.getString("order_id");
                orderId = id;
                startWxPay(id);
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 调用微信支付接口
     */
    private void startWxPay(String orderId) {
        // The :order_id placeholder is replaced as plain text, e.g. order id "42" gives
        // /api.php/api/forum/pay/42; no body is sent.
        HttpUtil.postWithoutParams("/api.php/api/forum/pay/:order_id".replace(":order_id", orderId), new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                // An empty response means there are no pay parameters, so the user is asked to
                // retry instead of receiving a half-filled PayReq.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject payParams = JsonUtils.toJsonObject(data);
                    String appId = payParams.getString("appid");
                    String nonceStr = payParams.getString("noncestr");
                    String mPackage = payParams.getString("package");
                    String partnerId = payParams.getString("partnerid");
                    String prepayId = payParams.getString("prepayid");
                    String timeStamp = payParams.getString("timestamp");
                    String sign = payParams.getString("sign");
                    // Each server key (appid, partnerid, prepayid, package, noncestr, timestamp,
                    // sign) is copied unchanged into the matching PayReq field.
                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.packageValue = mPackage;
                    request.nonceStr = nonceStr;
                    request.timeStamp = timeStamp;
                    request.sign = sign;
                    request.signType = "MD5";
                    // extData is returned with the payment response, so whatever handles that
                    // response can see the payment came from this screen.
                    request.extData = "NewsInfoImagePay";
                    // Sending only launches the payment; the outcome reaches this screen
                    // asynchronously through PayResultReceiver's broadcast.
                    BaseApplication.getInstance().getWxApi().sendReq(request);
                } else {
                    ToastUtil.showToast("获取支付参数失败,请重试");
                }
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });

    }

    /**
     * 加载幼教播报详情
     */
    private void loadDetail() {
        // Example: newsId 7, categoryId 2 and labelId 5 give
        // /api.php/api/forum/7?forum_category_pid=2&forum_category_id=5.
        String requestUrl = "/api.php/api/forum/:id".replace(":id", newsId);
        requestUrl += "?forum_category_pid=" + categoryId + "&forum_category_id=" + labelId;
        HttpUtil.get(requestUrl, new JsonObjectCallback<NewsInfoImageDetailBean>(NewsInfoImageDetailBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(NewsInfoImageDetailBean bean) {
                // Stored before binding so the click handlers and share methods can read it later.
                detailBean = bean;
                bindDetail();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 加载列表数据
     */
    private void loadIntentions() {
        StringBuilder url = new StringBuilder("/api.php/api/forum/myForumIntention");
        // Page 1 with a page size of 10000 fetches the whole list in one request.
        url.append("?page=1&pagesize=10000&id=").append(newsId).append("&is_mark=-1&lat=");
        // Coordinates are sent only when above 0, e.g. latitude 31.2 appends lat=31.2, while the
        // initial 0 before any fix appends an empty lat=.
        Object lat = latitude > 0 ? (Object) latitude : "";
        url.append(lat).append("&lng=");
        Object lng = longitude > 0 ? (Object) longitude : "";
        url.append(lng);
        HttpUtil.get(url.toString(), new JsonObjectCallback<NewsInfoDetailIntentionListBean>(NewsInfoDetailIntentionListBean.class) {

            // No loading dialog for this request; it runs quietly after each location callback.
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccessParsed(NewsInfoDetailIntentionListBean bean) {
                // Clearing first makes every reload replace the list instead of appending to it.
                intentionList.clear();
                // A null bean or list leaves intentionList empty, which refreshIntentions turns
                // into the no-data message.
                if (null != bean && null != bean.list && bean.list.size() > 0) {
                    intentionList.addAll(bean.list);
                }
                refreshIntentions();
            }

            @Override
            public void onRequestDone() {

            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode code, String message) {
                super.onErrorHandled(code, message);
                // The failure text appears only when nothing is listed yet; rows from an earlier
                // successful load stay visible.
                if (intentionList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 分享到朋友圈
     */
    private void shareToMoments(final AlertDialog dialog) {
        // Queries the share endpoint with type=3 for this item's id; the response's code field is
        // used as the URL of the poster image.
        HttpUtil.get("/api.php/api/sharePyq" + "?id=" + detailBean.id + "&type=3", new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                JSONObject shareObject = JsonUtils.toJsonObject(data);
                String imgUrl = shareObject.getString("code");
                // The share sheet is closed only once the poster URL has arrived, and then the
                // poster dialog opens.
                dialog.dismiss();
                showSaveImageDialog(imgUrl);
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 分享给朋友
     */
    private void shareToFriend(AlertDialog dialog) {
        // Same id and type as the moments share, but the response is parsed into the mini-program
        // fields of WxShareFriendBean.
        HttpUtil.get("/api.php/api/share" + "?id=" + detailBean.id + "&type=3", new JsonObjectCallback<WxShareFriendBean>(WxShareFriendBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(WxShareFriendBean bean) {
                // A null parse result means no share parameters; nothing is sent and a toast
                // explains why.
                if (bean != null) {
                    WxShareFriendBean finalBean = bean;
                    // Runs on a worker thread because Glide's submit().get() blocks until the
                    // thumbnail has loaded, and Glide does not allow that blocking call on the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String imgUrl = "";
                            // The first image becomes the thumbnail: a value containing "http" is
                            // used as is, otherwise the CDN base is prefixed, e.g. "a/b.jpg"
                            // becomes the CDN URL followed by "a/b.jpg". With no images imgUrl
                            // stays empty.
                            if (detailBean.img != null && !detailBean.img.isEmpty()) {
                                if ((detailBean.img.get(0)).contains("http")) {
                                    imgUrl = detailBean.img.get(0);
                                } else {
                                    imgUrl = BaseApplication.getInstance().getCdnUrl() + detailBean.img.get(0);
                                }
                            }
                            // The server's mini-program fields are copied into the share object
                            // unchanged.
                            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                            miniProgramObj.webpageUrl = finalBean.webPageUrl;
                            miniProgramObj.miniprogramType = finalBean.miniprogramType;
                            miniProgramObj.userName = finalBean.userName;
                            miniProgramObj.path = finalBean.path;
                            miniProgramObj.withShareTicket = finalBean.withShareTicket;
                            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                            // The card shows the item's title with an empty description.
                            msg.title = detailBean.title;
                            msg.description = "";
                            try {
                                // The thumbnail is requested at 80 by 80 pixels and then
                                // compressed to bytes by BitmapUtils.
                                Bitmap bitmap = Glide.with(NewsInfoImageDetailActivity.this).asBitmap().load(imgUrl).submit(80, 80).get();
                                msg.thumbData = BitmapUtils.compressToBytes(bitmap, false);
                            } catch (ExecutionException | InterruptedException e) {
                                e.printStackTrace();
                                // If the download fails or is interrupted, the bundled default
                                // cover is compressed as the thumbnail instead.
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_work_cover);
                                msg.thumbData = BitmapUtils.compressToBytes(bitmap, false);
                            } finally {
                                dialog.dismiss();
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = BitmapUtils.appendTimestamp("miniProgram");
                                req.message = msg;
                                // WXSceneSession sends the card to a chat; the Moments path builds
                                // a poster instead.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                BaseApplication.getInstance().getWxApi().sendReq(req);
                            }
                        }
                    }).start();
                } else {
                    ToastUtil.showToast("未获取到分享参数，暂时无法分享");
                }
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**************************************************************Init****************************************************************/

    /**
     * 刷新列表
     */
    private void refreshIntentions() {
        // The empty view and the adapter are updated together after every change to intentionList,
        // whether from a load or a mark.
        if (intentionList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter wraps intentionList itself, so after the first call a notify is enough to
        // show new contents.
        if (null == intentionAdapter) {
            intentionAdapter = new IntentionPersonAdapter(this, intentionList, R.layout.item_kiss_intention);
            intentionListView.setAdapter(intentionAdapter);
        } else {
            intentionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        getHeadBar().setTitleText("资讯详情");
    }

    /**
     * 获取定位
     */
    private void initLocation() {
        // An earlier client is stopped and destroyed first, so a second call from the permission
        // callback leaves only one client running.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this);
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Any non-null callback, success or error, triggers loadIntentions; after an error
                // the coordinates keep their previous values, 0 if no fix ever succeeded.
                if (null != amapLocation) {
                    StringBuilder log = new StringBuilder();
                    // Error code 0 means a valid fix; only then are latitude and longitude
                    // updated.
                    if (amapLocation.getErrorCode() == 0) {
                        int type = amapLocation.getLocationType();
                        latitude = amapLocation.getLatitude();
                        longitude = amapLocation.getLongitude();
                        String address = amapLocation.getAddress();
                        log.append("address:").append(address).append(",lat:").append(latitude).append(",lng:").append(longitude);
                    } else {
                        log.append("AmapError:====location Error, ErrCode:")
                                .append(amapLocation.getErrorCode()).append(", errInfo:")
                                .append(amapLocation.getErrorInfo());
                    }
                    AppLogger.debug(log.toString());
                    loadIntentions();
                }
            }
        };
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        // High-accuracy, single-shot mode that returns the latest fix and resolves an address,
        // which only goes into the debug log here.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        locationOption.setMockEnable(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * The first call sets up a horizontal layout and an adapter over likesList; later calls only
     * notify, since bindDetail refills that list in place.
     */
    private void initPictureList(){
        if (pictureAdapter == null) {
            pictureRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            pictureAdapter = new PictureAdapter(likesList);
            pictureRecycler.setAdapter(pictureAdapter);
        } else {
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        // Sets up a 3000 ms auto-scrolling, looping banner with its indicator hidden (8 is
        // View.GONE) and pages built by BannerViewHolder.
        BannerViewPager<BannerBean, BannerViewHolder> pager = bannerPager;
        pager.setInterval(3000);
        pager.setCanLoop(true);
        pager.setAutoPlay(true);
        pager.setIndicatorVisibility(8);
        pager.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                BannerBean bannerBean = (BannerBean) bannerPager.getList().get(position);
            }
        });
        pager.setHolderCreator(new com.zhpan.bannerview.holder.HolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        // Binds the pager to the current bannerList; bindDetail calls this after each detail load.
        pager.create(bannerList);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        bannerPager = (BannerViewPager<BannerBean, BannerViewHolder>) findViewById(R.id.banner_view);
        logoView = (ImageView) findViewById(R.id.img_logo);
        merchantNameView = (TextView) findViewById(R.id.tv_merchant_name);
        tagView = (TextView) findViewById(R.id.tv_tag);
        payButton = (TextView) findViewById(R.id.tv_pay);
        titleView = (TextView) findViewById(R.id.tv_title);
        createTimeView = (TextView) findViewById(R.id.tv_create_time);
        contentView3 = (TextView) findViewById(R.id.tv_content_3);

        //免费
        freeLayout = (LinearLayout) findViewById(R.id.layout_free);
        //需付费
        payContentView = (TextView) findViewById(R.id.tv_pay_content);
        payLayout = (LinearLayout) findViewById(R.id.layout_reward);
        pictureRecycler = (RecyclerView) findViewById(R.id.recycler);
        likesView = (TextView) findViewById(R.id.tv_likes);
        intentionListView = (ScrollListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.tv_empty_view);
        shareView = (TextView) findViewById(R.id.tv_share);
        //默认
        freeLayout.setVisibility(View.GONE);
        payLayout.setVisibility(View.GONE);
        //加载模块详情
        loadDetail();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the detail has loaded are ignored.
                if (detailBean == null) {
                    return;
                }
                try {
                    // Opens the share sheet if the price is empty or not above 0, is_pay is
                    // non-null, or a "success" broadcast came this session. Otherwise it opens the
                    // pay dialog. E.g. price "9.9" with is_pay null and no broadcast shows the pay
                    // dialog, while price "0" shows the share sheet.
                    if (TextUtils.isEmpty(detailBean.price)
                            || Double.parseDouble(detailBean.price) <= 0
                            || null != detailBean.is_pay
                            || TextUtils.equals("success", wxPayResult)) {
                        showShareDialog();
                    } else {
                        showPayDialog();
                    }
                } catch (NumberFormatException e) {
                    // A price that does not parse as a number opens neither dialog; the exception
                    // is only printed.
                    e.printStackTrace();
                }
            }
        });
        // The share text view runs the same order-then-pay sequence as the pay dialog's confirm
        // button.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 分享插入订单记录
                 */
                createOrder();
            }
        });
        intentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes intentionList directly, matching the adapter's
                // order.
                IntentionPersonBean itemBean = intentionList.get(position);
                Intent intent = new Intent();
                //系统默认的action，用来打开默认的电话界面
                intent.setAction(Intent.ACTION_DIAL);
                //需要拨打的电话号码
                intent.setData(Uri.parse("tel:" + itemBean.mobile));
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission; the launch goes through startActivitySafely.
                startActivitySafely(intent);
            }
        });
    }

    /**
     * Refills the banner and liker lists from detailBean, fills the text views and picks the free
     * or paid panel. The banner and picture list are rebuilt even when detailBean is null, and
     * then they show nothing.
     */
    private void bindDetail() {
        bannerList.clear();
        likesList.clear();
        if (detailBean != null) {
            // Each image URL becomes one banner page, in the server's order.
            if (detailBean.img != null && !detailBean.img.isEmpty()) {
                for (String img : detailBean.img) {
                    BannerBean banner = new BannerBean();
                    banner.picture = img;
                    bannerList.add(banner);
                }
            }
            ViewHolder.loadImage(this, logoView, detailBean.logo);
            merchantNameView.setText(detailBean.merchant_name);
            tagView.setText(detailBean.tag_name);
            titleView.setText(detailBean.title);
            createTimeView.setText(detailBean.create_time);
            contentView3.setText(detailBean.content);
            // The paid-content text is hidden when it is null or empty and shown with its text
            // otherwise.
            if (detailBean.pay_content == null || TextUtils.isEmpty(detailBean.pay_content)) {
                payContentView.setVisibility(View.GONE);
            } else {
                payContentView.setVisibility(View.VISIBLE);
                payContentView.setText(detailBean.pay_content);
            }
            // E.g. likes_number 12 shows 共12人点赞.
            likesView.setText("共" + detailBean.likes_number + "人点赞");
            likesList.addAll(detailBean.likes_data);
            try {
                // Same free test as the pay button, without the pay-broadcast check; a later
                // success broadcast switches the panels in PayResultReceiver instead.
                if (TextUtils.isEmpty(detailBean.price)
                        || Double.parseDouble(detailBean.price) <= 0
                        || null != detailBean.is_pay) {
                    freeLayout.setVisibility(View.VISIBLE);
                    payLayout.setVisibility(View.GONE);
                } else {
                    freeLayout.setVisibility(View.GONE);
                    payLayout.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                // A non-numeric price leaves both panels as they were, which after initViews means
                // both hidden.
                e.printStackTrace();
            }
        }
        // Runs after the lists are refilled, so the banner and the likes strip pick up the new
        // data.
        initBanner();
        initPictureList();
    }

    @SuppressLint("InflateParams")
    private void showShareDialog() {
        // Bottom share sheet offering a chat share, a Moments poster, or cancel.
        View view = View.inflate(this, R.layout.dialog_share_new, null);
        TextView shareToFriend = (TextView) view.findViewById(R.id.tv_wx_share_friend);
        TextView shareToMoments = (TextView) view.findViewById(R.id.tv_wx_moments);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        AlertDialog dialog = AlertDialogUtil.createBuilder(this)
                .setView(view)
                .setCancelable(true)
                .create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // After show, the dialog window is widened to the full display width, given a
            // transparent background and anchored to the bottom of the screen.
            Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            p.width = d.getWidth();    //宽度设置为全屏
            dialogWindow.setAttributes(p);     //设置生效
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        shareToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share options fall back to just closing the sheet if no detail has loaded.
                if (detailBean != null) {
                    shareToFriend(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        shareToMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailBean != null) {
                    shareToMoments(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示保存图片到相册对话框
     */
    @SuppressLint("InflateParams")
    private void showSaveImageDialog(String imgUrl) {
        // Builds a poster from the item's title and content plus the server-provided share image,
        // and lets the user save it as a picture.
        View view = View.inflate(this, R.layout.dialog_work_share, null);
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        ImageView mImageView = (ImageView) view.findViewById(R.id.img_picture);
        TextView introTextView = (TextView) view.findViewById(R.id.tv_intro);
        ImageView shareImgView = (ImageView) view.findViewById(R.id.img_share);
        TextView saveTextView = (TextView) view.findViewById(R.id.tv_save);

        String imgPath = "";
        if (detailBean.img != null && !detailBean.img.isEmpty()) {
            if ((detailBean.img.get(0)).contains("http")) {
                imgPath = detailBean.img.get(0);
            } else {
                imgPath = BaseApplication.getInstance().getCdnUrl() + detailBean.img.get(0);
            }
        }
        introTextView.setVisibility(View.VISIBLE);
        // The item's own picture view is hidden; the poster shows the title, the content text and
        // the share image.
        mImageView.setVisibility(View.GONE);
        titleTextView.setText(detailBean.title);
        introTextView.setText(detailBean.content);
        // imgUrl is the image returned by the Moments share endpoint, not one of the item's own
        // pictures.
        ViewHolder.loadBitmapImage(NewsInfoImageDetailActivity.this, shareImgView, imgUrl);
        AlertDialog dialog = AlertDialogUtil.createBuilder(NewsInfoImageDetailActivity.this)
                .setView(view)
                .setCancelable(true)
                .create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            // Width is the display width minus 30dp, e.g. on a 1080-pixel-wide screen where 30dp
            // is 90 pixels the dialog is 990 pixels wide.
            p.width = d.getWidth() - DensityUtil.dp2px(NewsInfoImageDetailActivity.this, 30f);    //宽度为屏幕宽减去边距
            dialogWindow.setAttributes(p);     //设置生效
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.CENTER);
        }
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 申请权限
                if (PermissionUtil.requestPermission(NewsInfoImageDetailActivity.this
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , 100
                        , "图片保存需要读写文件权限，请您授予存储文件的权限")) {
                    dialog.dismiss();
                    // Saves a rendering of contentLayout, the whole poster with title, intro and
                    // image, rather than just the downloaded image.
                    ImageSaveUtil.saveViewImage(NewsInfoImageDetailActivity.this, contentLayout);
                }

            }
        });
    }

    /**
     * 标注意向客户
     */
    private void markIntention(IntentionPersonBean item) {
        // Marks one person on the server; on success it sets is_mark to "1" locally and refreshes,
        // so the row switches to the already-set label without reloading the list.
        HttpUtil.postWithoutParams("/api.php/api/forum/mark/:id".replace(":id", item.id), new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                item.is_mark = "1";
                refreshIntentions();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 显示购买对话框
     */
    @SuppressLint("InflateParams")
    public void showPayDialog() {
        // Reuses a generic tips layout, turning its second button into an orange 立即付费 confirm
        // button.
        View view = View.inflate(this, R.layout.view_dialog_tips, null);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_msg);
        Button cancelTextView = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        Button recordTextView = (AppCompatButton) view.findViewById(R.id.tv_add_child);

        titleView.setText("付费内容");
        contentView.setText("该内容需付费观看及转发");

        recordTextView.setText("立即付费");
        recordTextView.setTextColor(Color.parseColor("#F2A228"));

        AlertDialog dialog = AlertDialogUtil.createBuilder(this)
                .setView(view)
                .setCancelable(true)
                .create();
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        recordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before createOrder, whose own loading dialog then takes
                // over.
                dialog.dismiss();
                /**
                 * 支付插入订单记录
                 */
                createOrder();
            }
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            // Three quarters of the display width, e.g. 1080 pixels gives 810.
            p.width = (int) (d.getWidth() * 0.75);    //宽度设置为屏幕宽的四分之三
            dialogWindow.setAttributes(p);     //设置生效
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Click callback for liker pictures; it receives the clicked view and the picture URL stored
     * as that view's tag.
     */
    interface ItemClickListener {
        void onItemClick2(View view, String url);
    }

    /***********************************************************Adapter****************************************************************/
    private class IntentionPersonAdapter extends CommonAdapter<IntentionPersonBean> {

        /**
         * Binds IntentionPersonBean rows into the given layout for the intention list.
         */
        public IntentionPersonAdapter(Context context, List<IntentionPersonBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final IntentionPersonBean item, int position) {
            ImageView portraitView = (ImageView) holder.findView(R.id.img_logo);
            TextView nickNameView = (TextView) holder.findView(R.id.tv_merchant_name);
            TextView customerTypeView = (TextView) holder.findView(R.id.tv_customer_type);
            TextView mobileView = (TextView) holder.findView(R.id.tv_intro);
            TextView markIntentionView = (TextView) holder.findView(R.id.tv_mark_intention);
            TextView alreadySetView = (TextView) holder.findView(R.id.tv_already_set);
            //距离
            TextView distanceView = (TextView) holder.findView(R.id.tv_distance);

            // An is_mark of "1" shows the already-marked label; any other value, null included,
            // shows the mark button.
            if (TextUtils.equals("1", item.is_mark)) {
                alreadySetView.setVisibility(View.VISIBLE);
                markIntentionView.setVisibility(View.GONE);
            } else {
                alreadySetView.setVisibility(View.GONE);
                markIntentionView.setVisibility(View.VISIBLE);
            }
            //距离
            if (item.distance > 0) {
                distanceView.setText("据您 " + item.distance + " " + item.unit);
                distanceView.setVisibility(View.VISIBLE);
            } else {
                distanceView.setText("");
                distanceView.setVisibility(View.GONE);
            }
            customerTypeView.setVisibility(View.VISIBLE);
            // A null customer_id is labelled as a new customer in green; any other value as an
            // existing customer in blue.
            if (item.customer_id == null) {
                customerTypeView.setText("新客户");
                customerTypeView.setTextColor(Color.parseColor("#00CB8C"));
                customerTypeView.setBackgroundResource(R.drawable.btn_stroke_00cb8c_new);
            } else {
                customerTypeView.setText("老客户");
                customerTypeView.setTextColor(Color.parseColor("#4B97FF"));
                customerTypeView.setBackgroundResource(R.drawable.btn_stroke_4b97ff);
            }

            ViewHolder.loadImage(NewsInfoImageDetailActivity.this, portraitView, item.portrait);
            nickNameView.setText(item.nickname);
            mobileView.setText(item.mobile);
            // The listener is set on every bind, so a recycled row always marks the item it
            // currently shows.
            markIntentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markIntention(item);
                }
            });
        }
    }

    /**
     * 点赞图片
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {
        /**
         * The same list instance as likesList, so the adapter sees bindDetail's changes after a
         * notify.
         */
        private List<String> pictures;
        private ItemClickListener itemClickListener;

        public PictureAdapter(List<String> pictures) {
            this.pictures = pictures;
        }

        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {
            String picture = pictures.get(position);
            // The URL is stored as the item view's tag so the click listener set in
            // onCreateViewHolder can read it.
            holder.itemView.setTag(picture);
            ViewHolder.loadImage(NewsInfoImageDetailActivity.this, holder.pictureView, picture);
            try {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first avatar has no margin; each later one is shifted 10dp to the left, so
                // it overlaps the one before it.
                if (position == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(-DensityUtil.dp2px(NewsInfoImageDetailActivity.this, 10), 0, 0, 0);
                }
                holder.pictureContainer.setLayoutParams(params);
            } catch (Exception e) {
            }
        }

        @NonNull
        @Override
        public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NewsInfoImageDetailActivity.this).inflate(R.layout.item_picture, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Passes the clicked view and the URL read from its tag to the listener,
                        // if one is set.
                        itemClickListener.onItemClick2(v, (String) v.getTag());
                    }
                }
            });
            return new PictureViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }

    }
    /**
     * 点赞图片
     */
    private class PictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private RelativeLayout pictureContainer;

        public PictureViewHolder(View itemView) {
            super(itemView);
            // Finds the avatar image and its container, whose margins onBindViewHolder adjusts.
            pictureView = (ImageView) itemView.findViewById(R.id.img_logo);
            pictureContainer = (RelativeLayout) itemView.findViewById(R.id.layout_container);
        }
    }

    /*******************************************************************Receiver***********************************************************************/
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any result is stored, so a later non-success broadcast replaces an earlier "success"
            // in the pay button's check.
            wxPayResult = intent.getStringExtra("WxPayResult");
            AppLogger.debug("ImagePayBroadcast--WxPayResult--:" + wxPayResult);
            // Only "success" switches to the free panel; detailBean is not reloaded, so its is_pay
            // stays as first loaded.
            if (TextUtils.equals("success", wxPayResult)) {
                freeLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
            }

        }
    }

}
