/*
 * Builds and sends a mini-program share message for one video on a worker thread, because Glide's
 * submit().get() blocks until the thumbnail arrives. It reads the video bean, the adapter's
 * activity and the share dialog from the WxShareCallback that started it. The mini-program fields
 * come from the parsed share bean.
 */
package com.evtenix.preschooleducation.tiktok;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.WxShareFriendBean;
import com.evtenix.preschooleducation.util.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.util.concurrent.ExecutionException;

class WxShareTask implements Runnable{
    final WxShareFriendBean shareBean;
    final WxShareCallback callback;
    WxShareTask(WxShareCallback callback, WxShareFriendBean bean) {
        this.callback=callback;
        this.shareBean = bean;
    }

    @Override
    public void run() {
        // Uses the same picture rule as VideoAdapter.showPosterDialog: the first img entry, else
        // cover, with values not containing http prefixed by the CDN base, and empty when neither
        // is set.
        String imageUrl = "";
        if (callback.videoBean.img != null && !callback.videoBean.img.isEmpty()) {
            if (callback.videoBean.img.get(0).contains("http")) {
                imageUrl = callback.videoBean.img.get(0);
            } else {
                imageUrl = BaseApplication.getInstance().getCdnUrl() + callback.videoBean.img.get(0);
            }
        } else if (callback.videoBean.cover!=null && !TextUtils.isEmpty(callback.videoBean.cover)) {
            if (callback.videoBean.cover.contains("http")) {
                imageUrl = callback.videoBean.cover;
            } else {
                imageUrl = BaseApplication.getInstance().getCdnUrl() + callback.videoBean.cover;
            }
        }
        // 初始化一个WXMiniProgramObject
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // 兼容低版本的网页链接
        miniProgramObj.webpageUrl = shareBean.webPageUrl;
        // 正式版:0，测试版:1，体验版:2
        miniProgramObj.miniprogramType = shareBean.miniprogramType;
        // 小程序原始id
        miniProgramObj.userName = shareBean.userName;
        //小程序页面路径
        miniProgramObj.path = shareBean.path;
        miniProgramObj.withShareTicket = shareBean.withShareTicket;

        // 用WXMiniProgramObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        // The message title is the item's service_title; the description is left empty.
        msg.title = callback.videoBean.service_title;
        msg.description = "";

        try {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(callback.adapter.activity).asBitmap();
            requestBuilder.load(imageUrl);
            // Requests an 80 by 80 bitmap and waits for it; the compressed bytes become the
            // message thumbnail.
            Bitmap whBitmap = requestBuilder.submit(80, 80).get();
            msg.thumbData = BitmapUtils.compressToBytes(whBitmap, false);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            //本地默认图作为分享图片
            Bitmap shareBitmap = BitmapFactory.decodeResource(callback.adapter.activity.getResources(), R.mipmap.wx_share_placeholder);
            msg.thumbData = BitmapUtils.compressToBytes(shareBitmap, false);
        } finally {
            // The finally block closes the share dialog and sends the request, whether the
            // thumbnail came from the network or from the placeholder.
            callback.dialog.dismiss();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is built by BitmapUtils.appendTimestamp from miniProgram, and
            // WXSceneSession sends to a chat session.
            req.transaction = BitmapUtils.appendTimestamp("miniProgram");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            BaseApplication.getInstance().getWxApi().sendReq(req);
        }
    }
}
