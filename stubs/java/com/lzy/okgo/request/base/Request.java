/*
 * Builds an okhttp3 request from the url, the common and own headers and params, and a body chosen
 * by the subclass, then enqueues it and reports to the callback through OkGo's delivery handler.
 * The cacheKey and cacheMode set here are only stored and returned, and no response is read from
 * or written to a cache, unlike OkGo, where the CacheMode decides whether a cached response is
 * delivered instead of or besides the network one.
 */
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's request base class (the library is not served here); only the members this app calls.
 * execute(callback) adds OkGo's common headers and params, sends the call on the OkHttpClient given to
 * OkGo.setOkHttpClient and reports to the callback on the main looper (see Callback for the order).
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final String method;
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
        OkGo okGo = OkGo.getInstance();
        headers.put(okGo.getCommonHeaders());
        params.put(okGo.getCommonParams());
        cacheMode = okGo.getCacheMode();
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    /** The tag cancelTag matches against (OkHttp's request tag). */
    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** A null value is ignored. */
    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Object getTag() {
        return tag;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HttpParams getParams() {
        return params;
    }

    /** The body to send, or null for a request without one. */
    protected abstract RequestBody generateRequestBody();

    /** The url with the text params that do not go into the body appended as a query. */
    protected HttpUrl buildUrl(boolean paramsInQuery) {
        HttpUrl parsed = HttpUrl.get(url);
        if (!paramsInQuery || params.urlParamsMap.isEmpty()) {
            return parsed;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                builder.addQueryParameter(e.getKey(), v);
            }
        }
        return builder.build();
    }

    protected abstract boolean paramsInQuery();

    public okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(buildUrl(paramsInQuery()));
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        builder.method(method, generateRequestBody());
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

    public void execute(final Callback<T> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start(callback);
        } else {
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    start(callback);
                }
            });
        }
    }

    private void start(final Callback<T> callback) {
        callback.onStart(this);
        final Call call;
        try {
            OkHttpClient client = OkGo.getInstance().getOkHttpClient();
            call = client.newCall(generateRequest());
        } catch (RuntimeException e) {
            // A malformed url or header fails here, before anything is sent.
            deliver(callback, new Response<T>(null, -1, e), false, false);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                OkLogger.e(e);
                deliver(callback, new Response<T>(null, -1, e), false, c.isCanceled());
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                int code = raw.code();
                T body;
                try {
                    body = callback.convertResponse(raw);
                } catch (Throwable t) {
                    OkLogger.e(t);
                    deliver(callback, new Response<T>(null, code, t), false, c.isCanceled());
                    return;
                } finally {
                    raw.close();
                }
                if (raw.isSuccessful()) {
                    deliver(callback, new Response<T>(body, code, null), true, c.isCanceled());
                } else {
                    IOException e = new IOException("HTTP " + code + " " + raw.message());
                    deliver(callback, new Response<T>(body, code, e), false, c.isCanceled());
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final boolean success,
                         final boolean canceled) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!canceled) {
                        if (success) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
