/*
 * Parses the envelope's data string into one dataClass instance and delivers it to
 * onSuccessParsed; handleData is final, so subclasses supply only that method.
 */
package com.evtenix.preschooleducation.net;

import com.evtenix.preschooleducation.util.JsonUtils;

public abstract class JsonObjectCallback<T> extends NetCallback {
    private Class<T> dataClass;

    public JsonObjectCallback(Class<T> dataClass) {
        this(dataClass, true, true);
    }

    public JsonObjectCallback(Class<T> dataClass, boolean showNetErrorToast, boolean showServerErrorToast) {
        super(showNetErrorToast, showServerErrorToast);
        this.dataClass = dataClass;
    }

    @Override
    public final void handleData(String data) {
        // The try also covers onSuccessParsed, so an exception thrown there is reported as
        // PARSE_ERROR too.
        try {
            T object = JsonUtils.parseObjectOrThrow(data, dataClass);
            onSuccessParsed(object);
        } catch (Exception e) {
            e.printStackTrace();
            showError(BaseHttpCallBack.ErrorCode.PARSE_ERROR, e.getMessage());
        }
    }

    public abstract void onSuccessParsed(T object);
}
