package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Stand-in for OkGo's Callback (the library is not served here); only the members this app calls.
 * All four callbacks run on the main looper: onStart before the call is sent, then onSuccess (HTTP 2xx)
 * or onError (other status, or an exception), then onFinish. A cancelled call gets only onFinish.
 * convertResponse runs on OkHttp's thread.
 */
public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
