/*
 * Sends REST calls through OkGo to BaseApplication's API host, with the caller's relative url
 * appended. Every request carries the login token in an Authorization header and is tagged with
 * the activity that is current when the call is made. The public get, delete, put, post and upload
 * methods resolve that activity and the host, then delegate to private builders. Bodies are built
 * with JsonUtils.toJsonString, and GET, DELETE and body-less PUT requests are cached under the
 * relative url with CacheMode.DEFAULT. Responses go straight to the callback passed in; nothing
 * here reads them.
 */
package com.evtenix.preschooleducation.util;

import android.content.Context;

import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    /**
     * The request is tagged with the given context, so code that cancels requests by that tag can
     * stop it.
     */
    private static void deleteRequest(Context context, String baseUrl, String url, StringCallback httpCallBack) {
        DeleteRequest deleteRequest = OkGo.delete(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .cacheKey(url)
                .cacheMode(CacheMode.DEFAULT);//缓存主键设置为 url
        deleteRequest.execute(httpCallBack);
    }

    //Http Delete
    public static void delete(String url, StringCallback httpCallBack) {
        deleteRequest(AppManager.currentActivity(), getBaseUrl(), url, httpCallBack);
    }

    private static void getRequest(Context context, String baseUrl, String url, StringCallback httpCallBack) {
        // The cache key is the relative url without the host, so the same path on another host
        // shares a cache entry.
        GetRequest request = OkGo.get(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .cacheKey(url)
                .cacheMode(CacheMode.DEFAULT);
        request.execute(httpCallBack);
    }

    //Http Get
    public static void get(String url, StringCallback httpCallBack) {
        getRequest(AppManager.currentActivity(), getBaseUrl(), url, httpCallBack);
    }

    private static String getBaseUrl() {
        return BaseApplication.getApiHost();
    }

    private static void checkCallback(String url, AbsCallback httpCallBack) {
        if (httpCallBack == null) {
            return;
        }
        if (!(httpCallBack instanceof BaseHttpCallBack)) {
        }
    }

    /**
     * The params object is serialized twice, once for the debug log and once for the body.
     */
    private static void postJsonRequest(Context context, String baseUrl, String url, Object params, AbsCallback httpCallBack) {
        checkCallback(url, httpCallBack);
        // The logged text is the full URL plus "?" plus the JSON; the request itself sends that
        // JSON as the body, not as a query string.
        AppLogger.debug("HttpUtil post  " + baseUrl + url + "?" + JsonUtils.toJsonString(params));
        PostRequest postRequest = OkGo.post(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        postRequest.execute(httpCallBack);
    }

    private static void postMapRequest(Context context, String baseUrl, String url, Map<String, Object> params, AbsCallback httpCallBack) {
        if (params == null) {
            params = new HashMap<>();
        }
        checkCallback(url, httpCallBack);
        // For map requests the log shows the map's toString(), while the body is still its JSON
        // form.
        AppLogger.debug("HttpUtil post  " + baseUrl + url + "?" + params.toString());
        PostRequest postRequest = OkGo.post(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        postRequest.execute(httpCallBack);
    }

    //Http Post
    public static void postJson(String url, Object params, AbsCallback httpCallBack) {
        postJsonRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    public static void post(String url, Object params, AbsCallback httpCallBack) {
        // Goes through the same JSON-body path as postJson.
        postJsonRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    public static void postWithoutParams(String url, AbsCallback httpCallBack) {
        postMapRequest(AppManager.currentActivity(), getBaseUrl(), url, null, httpCallBack);
    }

    public static void postMap(String url, Map<String, Object> params, AbsCallback httpCallBack) {
        postMapRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    private static void putRequest(Context context, String baseUrl, String url, StringCallback httpCallBack) {
        PutRequest putRequest = OkGo.put(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .cacheKey(url)
                .cacheMode(CacheMode.DEFAULT);//缓存主键设置为 url
        putRequest.execute(httpCallBack);
    }

    private static void putJsonRequest(Context context, String baseUrl, String url, Object params, StringCallback httpCallBack) {
        // A null params is replaced so the JSON body is serialized from an object rather than from
        // null.
        if (params == null) {
            params = new Object();
        }
        checkCallback(url, httpCallBack);
        AppLogger.debug("HttpUtil put  " + baseUrl + url + "?" + JsonUtils.toJsonString(params));
        PutRequest putRequest = OkGo.put(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        putRequest.execute(httpCallBack);
    }

    private static void putMapRequest(Context context, String baseUrl, String url, Map<String, Object> params, StringCallback httpCallBack) {
        if (params == null) {
            params = new HashMap<>();
        }
        checkCallback(url, httpCallBack);
        AppLogger.debug("HttpUtil put  " + baseUrl + url + "?" + params.toString());
        PutRequest postRequest = OkGo.put(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        postRequest.execute(httpCallBack);
    }

    //Http Put
    public static void put(String url, StringCallback httpCallBack) {
        putRequest(AppManager.currentActivity(), getBaseUrl(), url, httpCallBack);
    }

    public static void put(String url, Object params, StringCallback httpCallBack) {
        putJsonRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    public static void putJson(String url, Object params, StringCallback httpCallBack) {
        putJsonRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    public static void putMap(String url, Map<String, Object> params, StringCallback httpCallBack) {
        putMapRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    //文件上传
    private static void postMultipart(Context context, String baseUrl, String url, String key, List<File> files, AbsCallback httpCallBack) {
        checkCallback(url, httpCallBack);
        PostRequest postRequest = OkGo.post(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .isMultipart(true)
                .addFileParams(key, files);
        postRequest.execute(httpCallBack);
    }

    //单文件上传
    public static void uploadFile(String url, String key, File file, AbsCallback httpCallBack) {
        // A single file is wrapped in a one-element list, so it takes the same multipart path as
        // uploadFiles.
        List<File> files = new ArrayList<>();
        files.add(file);
        postMultipart(AppManager.currentActivity(), getBaseUrl(), url, key, files, httpCallBack);
    }

    //多文件上传
    public static void uploadFiles(String url, String key, List<File> files, AbsCallback httpCallBack) {
        postMultipart(AppManager.currentActivity(), getBaseUrl(), url, key, files, httpCallBack);
    }

}
