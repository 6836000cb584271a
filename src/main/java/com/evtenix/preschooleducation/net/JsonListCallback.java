/*
 * Turns the envelope's data string into a list of dataClass elements and hands it to
 * onSuccessParsed. Any exception during parsing, or thrown inside onSuccessParsed itself, is
 * reported as PARSE_ERROR with the exception message.
 */
package com.evtenix.preschooleducation.net;

import com.evtenix.preschooleducation.util.JsonUtils;

import java.util.List;

public abstract class JsonListCallback<T> extends NetCallback {
    private Class<T> dataClass;

    public JsonListCallback(Class<T> dataClass) {
        // Defaults to showing both the network and the server error toasts.
        this(dataClass, true, true);
    }

    public JsonListCallback(Class<T> dataClass, boolean showNetErrorToast, boolean showServerErrorToast) {
        super(showNetErrorToast, showServerErrorToast);
        this.dataClass = dataClass;
    }

    @Override
    public void handleData(String data) {
        try {
            List<T> listObjects = JsonUtils.parseArray(data, dataClass);
            onSuccessParsed(listObjects);
        } catch (Exception e) {
            e.printStackTrace();
            showError(BaseHttpCallBack.ErrorCode.PARSE_ERROR, e.getMessage());
        }
    }

    public abstract void onSuccessParsed(List<T> list);
}
