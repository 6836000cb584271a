/*
 * Handles the friend-share parameters request. It shows and hides the activity's loading dialog
 * around the call and, once the response is parsed into a WxShareFriendBean, starts WxShareTask.
 * The video bean and the share dialog are kept for that task.
 */
package com.evtenix.preschooleducation.tiktok;

import androidx.appcompat.app.AlertDialog;

import com.evtenix.preschooleducation.bean.NewsInfoVideoDetailBean;
import com.evtenix.preschooleducation.bean.WxShareFriendBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.ToastUtil;

class WxShareCallback extends JsonObjectCallback<WxShareFriendBean> {

    final NewsInfoVideoDetailBean videoBean;
    final VideoAdapter adapter;
    final AlertDialog dialog;

    WxShareCallback(VideoAdapter adapter, Class clazz, NewsInfoVideoDetailBean bean, AlertDialog dialog) {
        super(clazz);
        this.adapter = adapter;
        this.videoBean = bean;
        this.dialog = dialog;
    }

    @Override
    public void onRequestDone() {
        adapter.activity.closeMyDialog();
    }

    @Override
    public void onRequestStart() {
        adapter.activity.showDialog();
    }

    @Override
    public void onSuccessParsed(WxShareFriendBean bean) {
        if(bean != null) {
            // Runs on a new thread, because the task waits on the thumbnail download.
            new Thread(new WxShareTask(this,bean)).start();
        } else {
            ToastUtil.showToast("未获取到分享参数，暂时无法分享");
        }
    }
}
