/*
 * Adapts OkGo's string callback to a response envelope with code, data and msg fields. onStart
 * stores the request URL for logging and forwards to the abstract start hook. onSuccess checks the
 * HTTP status, then the envelope code, and passes either the data string to onSuccessData or an
 * ErrorCode and message to showError. Transport failures go to showError as HTTP_ERROR, and
 * onFinish ends with onRequestFinished.
 */
package com.evtenix.preschooleducation.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class BaseHttpCallBack extends StringCallback {
    /**
     * Set in onStart and used only to label the success log line.
     */
    private String url;

    protected abstract void onStart();

    protected abstract void onSuccessData(String s);

    protected abstract void showError(BaseHttpCallBack.ErrorCode errorCode, String msg);

    protected abstract void onRequestFinished();


    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        url = request.getUrl();
        onStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        onRequestFinished();
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        // The message is the exception's toString, so it includes the class name.
        showError(ErrorCode.HTTP_ERROR, response.getException().toString());
    }

    /**
     * 可以根据HTTP的返回码自行定义错误码
     */
    @Override
    public void onSuccess(Response<String> response) {
        final String body = response.body();
        AppLogger.debug("onSuccess========" + url + " " + body);
        if (200 == response.code()) {
            JSONObject jsonObject = JsonUtils.toJsonObject(body);
            String code = jsonObject.getString("code");
            String success = jsonObject.getString("data");
            String msg = jsonObject.getString("msg");

            // Codes are compared as strings. Example: "401" or "412" becomes SAFE_ERROR with msg,
            // "500" becomes SERVER_ERROR, and "200" passes the raw data field on unparsed.
            if (TextUtils.equals("200", code)) {
                onSuccessData(success);
            } else {
                ErrorCode errorCode;
                if (TextUtils.equals("401", code) || TextUtils.equals("412", code)) {
                    errorCode = ErrorCode.SAFE_ERROR;
                } else {
                    errorCode = ErrorCode.SERVER_ERROR;
                }

                showError(errorCode, msg);
            }
        } else {
            // A non-200 status reports the whole response body as the message.
            showError(ErrorCode.HTTP_ERROR, body);
        }
    }


    public static enum ErrorCode {
        HTTP_ERROR,
        NET_ERROR,
        TIMEOUT_ERROR,
        SERVER_ERROR,
        PARSE_ERROR,
        SAFE_ERROR,
        NO_PERMISSION,
    }
}
