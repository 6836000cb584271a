/*
 * Binds a vertical feed of NewsInfoVideoDetailBean items into full-page video rows, and drives the
 * pay and share flows that start from each row. onBindViewHolder fills the texts and images, sets
 * up the JzvdStdTikTok player, and wires taps that either toggle playback or open the pay dialog.
 * Paying runs showPayDialog, then createOrder posts the order, then requestPay fetches signed pay
 * parameters, stores the row position on the activity and sends a PayReq. Sharing runs
 * showShareDialog, which branches to shareToWx (carried on by WxShareCallback and WxShareTask) or
 * to shareToMoments, which ends in showPosterDialog. Every dialog and every request goes through
 * the hosting activity held in activity.
 */
package com.evtenix.preschooleducation.tiktok;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;
import cn.jzvd.JZDataSource;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.IntentionListActivity;
import com.evtenix.preschooleducation.activity.NewsInfoVideoDetailActivity;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.NewsInfoVideoDetailBean;
import com.evtenix.preschooleducation.bean.WxShareFriendBean;
import com.evtenix.preschooleducation.customJzvd.JzvdStdTikTok;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ImageSaveUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Backing list for getItemCount and onBindViewHolder. A non-null constructor argument replaces
     * it by reference, so from then on the adapter reads the caller's own list object.
     */
    private   ArrayList<NewsInfoVideoDetailBean> videoList = new ArrayList<>();
    /**
     * Package-private so WxShareCallback and WxShareTask can reach the activity's loading dialog,
     * its resources and the Glide context.
     */
    NewsInfoVideoDetailActivity activity;
    public VideoAdapter(Context context,ArrayList<NewsInfoVideoDetailBean> data) {
        super();
        // The cast requires the context to be a NewsInfoVideoDetailActivity; any other Context
        // throws ClassCastException here.
        activity=(NewsInfoVideoDetailActivity) context;
        // A null data argument keeps the empty list, so getItemCount returns 0 and no rows are
        // bound.
        if (data != null) {
            videoList= data;
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the returned view to the
        // parent itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.tiktok_video_item, parent, false);
        return new VideoViewHolder(itemView);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Logs the player's identity hash together with the position, so reuse of one player for
        // several positions shows up in the log.
        Log.i("AdapterTikTokRecyclerView", "onBindViewHolder [" + holder.videoPlayer.hashCode() + "] position=" + position);

        // position comes straight from RecyclerView and indexes videoList directly.
        NewsInfoVideoDetailBean bean = videoList.get(position);

        // cover is loaded twice: here into the row's cover image, and below as the player's
        // poster.
        ViewHolder.loadBitmapImage(activity,holder.coverImage,bean.cover);
        holder.titleText.setText(bean.service_title);
        holder.categoryText.setText(bean.forum_category_ptitle);
        holder.merchantText.setText(bean.merchant_name);
        ViewHolder.loadImage(activity,holder.logoImage,bean.logo);
        holder.tagText.setText(bean.tag_name);

        // With no video, the player is set up with an empty source for this bind.
        if (bean.video!=null&&!TextUtils.isEmpty(bean.video)) {
            // The stream URL is the CDN base followed by the relative bean.video path. Setting
            // looping makes playback restart at the end instead of stopping.
            JZDataSource jzDataSource = new JZDataSource(BaseApplication.getInstance().getCdnUrl()+bean.video, "");
            jzDataSource.looping = true;
            holder.videoPlayer.setUp(jzDataSource, JzvdStd.SCREEN_NORMAL);
        } else {
            holder.videoPlayer.setUp(new JZDataSource("", ""), JzvdStd.SCREEN_NORMAL);
        }
      ViewHolder.loadBitmapImage(activity,holder.videoPlayer.posterImageView,bean.cover);
        holder.videoPlayer.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.debug("startButton点击");
                try{
                    // Free when price is empty or parses to 0 or less, or is_pay is non-null.
                    // Otherwise 10*1000 is ten seconds in milliseconds: with mediaInterface null or a duration
                    // of 10 s or less, the pay dialog opens at once. Longer videos toggle until
                    // the position reaches 10 s, e.g. 9,500 toggles and 10,000 asks to pay. The
                    // same rule repeats in the poster and texture listeners and must match in all
                    // three.
                    if(TextUtils.isEmpty(bean.price)|| Double.parseDouble(bean.price)<=0||bean.is_pay!=null){
                        holder.videoPlayer.togglePlayPause();
                    }else{
                        if(holder.videoPlayer.mediaInterface==null||holder.videoPlayer.getDuration()<=10*1000){
                            // position is the bind-time adapter position. It travels through
                            // createOrder and requestPay and ends in activity.setPayPosition.
                            showPayDialog(bean.id,position);
                        }else{
                            if(holder.videoPlayer.getCurrentPositionWhenPlaying()>=10*1000){
                                showPayDialog(bean.id,position);
                            }else{
                                holder.videoPlayer.togglePlayPause();
                            }
                        }
                    }
                }catch (NumberFormatException e) {
                    // A price that is not a number ends here. Only the stack trace is printed, so
                    // the tap neither toggles playback nor opens the pay dialog.
                    e.printStackTrace();
                }

            }
        });

        // Listeners on posterImageView and textureViewContainer are set only when those views exist.
        if(null!=holder.videoPlayer&&null!=holder.videoPlayer.posterImageView){
            // Applies the same free or paid rule as the start button. Here the debug log fires
            // only on the free branch.
            holder.videoPlayer.posterImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(TextUtils.isEmpty(bean.price)|| Double.parseDouble(bean.price)<=0||bean.is_pay!=null){
                            AppLogger.debug("posterImageView点击");
                            holder.videoPlayer.togglePlayPause();
                        }else{
                            if(holder.videoPlayer.mediaInterface==null||holder.videoPlayer.getDuration()<=10*1000){
                                showPayDialog(bean.id,position);
                            }else{
                                if(holder.videoPlayer.getCurrentPositionWhenPlaying()>=10*1000){
                                    showPayDialog(bean.id,position);
                                }else{
                                    holder.videoPlayer.togglePlayPause();
                                }
                            }
                        }
                    }catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        if(null!=holder.videoPlayer&&null!=holder.videoPlayer.textureViewContainer){
            // Applies the same rule again for taps on the video surface. The log comes before the
            // check, so every tap is logged.
            holder.videoPlayer.textureViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.debug("textureViewContainer点击");
                    try{
                        if(TextUtils.isEmpty(bean.price)|| Double.parseDouble(bean.price)<=0||bean.is_pay!=null){
                            holder.videoPlayer.togglePlayPause();
                        }else{
                            if(holder.videoPlayer.mediaInterface==null||holder.videoPlayer.getDuration()<=10*1000){
                                showPayDialog(bean.id,position);
                            }else{
                                if(holder.videoPlayer.getCurrentPositionWhenPlaying()>=10*1000){
                                    showPayDialog(bean.id,position);
                                }else{
                                    holder.videoPlayer.togglePlayPause();
                                }
                            }
                        }
                    }catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        // Opens IntentionListActivity through the activity's helper; no data from the bean is
        // passed.
        holder.intentionButton.setOnClickListener((view) -> activity.startActivityOf(IntentionListActivity.class));
        // The bottom button opens sharing for free or already-paid items and asks for payment
        // otherwise. Unlike the player taps, it ignores how far playback has got.
        holder.payButton.setOnClickListener(view -> {
            try{
                if(TextUtils.isEmpty(bean.price)|| Double.parseDouble(bean.price)<=0||bean.is_pay!=null){
                    showShareDialog(bean);
                }else{
                    showPayDialog(bean.id,position);
                }
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }

        });

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }
    /**
     * Shows a confirm dialog for paid content. Confirming dismisses it and starts createOrder with
     * the same id and position; cancelling, or tapping outside since the dialog is cancelable,
     * only closes it.
     */
    public void showPayDialog(String id,int position) {
        View parent = View.inflate(activity, R.layout.dialog_common, null);
        TextView title = parent.findViewById(R.id.common_dialog_title);
        TextView content = parent.findViewById(R.id.common_dialog_content);
        AppCompatButton cancelButton = parent.findViewById(R.id.common_dialog_cancel);
        AppCompatButton confirmButton = parent.findViewById(R.id.common_dialog_confirm);

        title.setText("付费内容");
        content.setText("该内容需付费观看及转发");
        confirmButton.setText("立即付费");
        confirmButton.setTextColor(Color.parseColor("#F2A228"));

        AlertDialog dialog = AlertDialogUtil.createBuilder(activity).setView(parent).setCancelable(true).create();
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        confirmButton.setOnClickListener(view -> {
            dialog.dismiss();
            createOrder(id,position);
        });

        dialog.show();
        // The window is sized after show(). Width becomes 0.75 of the display width, e.g. 1080 px
        // gives (int) 810.0 = 810 px. The transparent background lets the layout's own background
        // show.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {//调整dialog背景大小
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            params.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75
            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Posts forum_id to the order endpoint while the activity's loading dialog is shown. On
     * success, the returned order_id goes to requestPay, so the pay step runs only from this
     * success path.
     */
    private void createOrder(String id,int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("forum_id", id);
        HttpUtil.postMap("/api.php/api/forum/order", map, new NetCallback() {
            @Override
            public void onRequestStart() {
                activity.showDialog();
            }

            @Override
            public void onRequestDone() {
                activity.closeMyDialog();
            }


            @Override
            public void handleData(String response) {
                String orderId = JsonUtils.toJsonObject(response).getString("order_id");
                requestPay(orderId,position);
            }
        });
    }

    private void requestPay(String orderId,int position) {
        // The :order_id placeholder is replaced by the real id, e.g. order 8812 gives
        // /api.php/api/forum/pay/8812.
        String url = "/api.php/api/forum/pay/:order_id";
        url = url.replace(":order_id", orderId);
        // Sent as a PUT; the response body carries the signed pay parameters.
        HttpUtil.put(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                activity.showDialog();
            }

            @Override
            public void onRequestDone() {
                activity.closeMyDialog();
            }

            @Override
            public void handleData(String json) {
                // An empty body means no parameters came back, so only a toast is shown and no pay
                // position is stored.
                if (!TextUtils.isEmpty(json)) {
                    //记录支付标识
                    activity.setPayPosition(position);

                    // Each field is read by its key in the response JSON; a missing key leaves the
                    // matching PayReq field null.
                    JSONObject data = JsonUtils.toJsonObject(json);
                    String appId = data.getString("appid");
                    String partnerId = data.getString("partnerid");
                    String prepayId = data.getString("prepayid");
                    String timeStamp = data.getString("timestamp");
                    String packages = data.getString("package");
                    String nonceStr = data.getString("noncestr");
                    String sign = data.getString("sign");

                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.packageValue = packages;
                    request.nonceStr = nonceStr;
                    request.timeStamp = timeStamp;
                    request.sign = sign;
                    // signType and extData are fixed values; extData tags this payment with
                    // NewsInfoVideoPay.
                    request.signType = "MD5";
                    request.extData = "NewsInfoVideoPay";
                    // The request goes out through the app-wide API object held by
                    // BaseApplication.
                    BaseApplication.getInstance().getWxApi().sendReq(request);

                } else {
                    ToastUtil.showToast("获取支付参数失败,请重试");
                }
            }
        });

    }
    /**
     * Fetches friend-share parameters with type=3. WxShareCallback carries this adapter, the bean
     * and the open share dialog on to WxShareTask.
     */
    private void shareToWx(AlertDialog dialog, NewsInfoVideoDetailBean bean) {
        String url = "/api.php/api/share?id=" + bean.id + "&type=3";
        HttpUtil.get(url, new WxShareCallback(this, WxShareFriendBean.class,bean, dialog));
    }
    private void shareToMoments(AlertDialog dialog, NewsInfoVideoDetailBean bean) {
        // Moments sharing sends no message directly. It fetches a QR code URL under the code key,
        // closes the share sheet and shows a poster that can be saved.
        String url = "/api.php/api/sharePyq?id=" + bean.id + "&type=3";
        HttpUtil.get(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                activity.showDialog();
            }

            @Override
            public void onRequestDone() {
                activity.closeMyDialog();
            }

            @Override
            public void handleData(String json) {
                JSONObject jsonObject = JsonUtils.toJsonObject(json);
                String qrcodeUrl = jsonObject.getString("code");
                dialog.dismiss();
                showPosterDialog(bean,qrcodeUrl);
            }
        });
    }


    /**
     * Builds the shareable poster: the item's picture, a fixed title and the QR code, all inside
     * posterScreenshotLayout, which is the view the save button captures.
     */
    private void showPosterDialog(NewsInfoVideoDetailBean bean,String qrcodeUrl) {
        View parent = View.inflate(activity, R.layout.dialog_poster_view, null);
        LinearLayout posterScreenshotLayout = parent.findViewById(R.id.poster_screenshot_layout);
        ImageView posterImageView = parent.findViewById(R.id.poster_image);
        TextView posterTitleTextView = parent.findViewById(R.id.title_text);
        TextView tipsTextView = parent.findViewById(R.id.poster_tips);
        ImageView qrcodeImageView = parent.findViewById(R.id.poster_qrcode_image);
        TextView saveButton = parent.findViewById(R.id.poster_save_btn);

        // The first img entry wins over cover. A value containing http is used as is; any other
        // value is a path under the CDN base, e.g. uploads/a.jpg becomes the CDN base plus
        // uploads/a.jpg. With neither set, the URL stays empty.
        String posterUrl = "";
        if (bean.img != null && !bean.img.isEmpty()) {
            if (bean.img.get(0).contains("http")) {
                posterUrl = bean.img.get(0);
            } else {
                posterUrl = BaseApplication.getInstance().getCdnUrl() + bean.img.get(0);
            }
        } else if (bean.cover!=null && !TextUtils.isEmpty(bean.cover)) {
            if (bean.cover.contains("http")) {
                posterUrl = bean.cover;
            } else {
                posterUrl = BaseApplication.getInstance().getCdnUrl() + bean.cover;
            }
        }

        posterImageView.setVisibility(View.VISIBLE);
        tipsTextView.setVisibility(View.GONE);
        posterTitleTextView.setText("视频分享");

        ViewHolder.loadBitmapImage(activity, posterImageView, posterUrl);
        ViewHolder.loadImageWithTransform(activity, qrcodeImageView, qrcodeUrl);

        AlertDialog dialog = AlertDialogUtil.createBuilder(activity).setView(parent).setCancelable(true).create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {//调整dialog背景大小
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            params.width = d.getWidth() - DensityUtil.dp2px(activity, 30.0F); // 宽度为屏幕宽度减去30dp
            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // Centred on screen, unlike the share sheet, which sits at the bottom.
            dialogWindow.setGravity(Gravity.CENTER);
        }

        saveButton.setOnClickListener(view -> {
            // Saving needs WRITE_EXTERNAL_STORAGE. When requestPermission returns false, nothing
            // else happens on this tap; 100 is the request code passed with the permission
            // request.
            if (PermissionUtil.requestPermission(activity, Manifest.permission.
                    WRITE_EXTERNAL_STORAGE, 100, "图片保存需要读写文件权限，请您授予存储文件的权限")) {
                dialog.dismiss();
               ImageSaveUtil.saveViewImage(activity,posterScreenshotLayout);
            }
        });
    }



    /**
     * Looks up each row's views once when the holder is created, so each bind only sets data and
     * listeners.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        //itemView 是对应一个列表项的View对象
       JzvdStdTikTok videoPlayer;
        ImageView coverImage;
        TextView titleText;
        TextView categoryText;
        TextView merchantText;
        ImageView logoImage;
        TextView tagText;
        TextView intentionButton;
        TextView  payButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoPlayer = itemView.findViewById(R.id.video_player);
            coverImage = itemView.findViewById(R.id.cover_image);
            titleText = itemView.findViewById(R.id.title_text);
            categoryText = itemView.findViewById(R.id.category_text);
            merchantText = itemView.findViewById(R.id.merchant_text);
            logoImage = itemView.findViewById(R.id.logo_image);
            tagText = itemView.findViewById(R.id.tag_text);
            intentionButton= itemView.findViewById(R.id.intention_button);
            payButton = itemView.findViewById(R.id.pay_button);

        }
    }

    /**
     * Shows a full-width bottom sheet with friend, moments and cancel choices. A null bean makes
     * both share choices only close the sheet.
     */
    private void showShareDialog(NewsInfoVideoDetailBean bean) {
        View parent = View.inflate(activity, R.layout.dialog_poster_share, null);

        TextView wxFriendTextView = parent.findViewById(R.id.share_wx_friend);
        TextView wxFriendsCircleTextView = parent.findViewById(R.id.share_wx_friend_circle);
        TextView cancelTextView = parent.findViewById(R.id.cancel_share);

        // 调整dialog背景大小
        AlertDialog dialog = AlertDialogUtil.createBuilder(activity).setView(parent).setCancelable(true).create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            params.width = d.getWidth(); // 宽度设置为屏幕
            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        cancelTextView.setOnClickListener(view -> dialog.dismiss());

        wxFriendTextView.setOnClickListener(view -> {
            if (bean != null) {
                shareToWx(dialog, bean);
            } else {
                dialog.dismiss();
            }
        });

        wxFriendsCircleTextView.setOnClickListener(view -> {
            if (bean != null) {
                shareToMoments(dialog, bean);
            } else {
                dialog.dismiss();
            }
        });
    }

}
