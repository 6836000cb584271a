package com.evtenix.preschooleducation.util;

import android.content.Context;

import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpUtil {

    private static void deleteRequest(Context context, String baseUrl, String url, f.c.a.c.c_2 httpCallBack) {
        DeleteRequest deleteRequest = f.c.a.a.e(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .cacheKey(url)
                .cacheMode(CacheMode.DEFAULT);//缓存主键设置为 url
        deleteRequest.execute(httpCallBack);
    }

    //Http Delete
    public static void delete(String url, f.c.a.c.c_2 httpCallBack) {
        deleteRequest(AppManager.currentActivity(), getBaseUrl(), url, httpCallBack);
    }

    private static void getRequest(Context context, String baseUrl, String url, f.c.a.c.c_2 httpCallBack) {
        GetRequest request = f.c.a.a.f(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .cacheKey(url)
                .cacheMode(CacheMode.DEFAULT);
        request.execute(httpCallBack);
    }

    //Http Get
    public static void get(String url, f.c.a.c.c_2 httpCallBack) {
        getRequest(AppManager.currentActivity(), getBaseUrl(), url, httpCallBack);
    }

    private static String getBaseUrl() {
        return "https://api.kindergarten.example";
    }

    private static void checkCallback(String url, f.c.a.c.a httpCallBack) {
        if (httpCallBack == null) {
            return;
        }
        if (!(httpCallBack instanceof BaseHttpCallBack)) {
        }
    }

    private static void postJsonRequest(Context context, String baseUrl, String url, Object params, f.c.a.c.a httpCallBack) {
        checkCallback(url, httpCallBack);
        AppLogger.debug("HttpUtil post  " + baseUrl + url + "?" + JsonUtils.toJsonString(params));
        PostRequest postRequest = f.c.a.a.q(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        postRequest.execute(httpCallBack);
    }

    private static void postMapRequest(Context context, String baseUrl, String url, HashMap<String, Object> params, f.c.a.c.a httpCallBack) {
        if (params == null) {
            params = new HashMap<>();
        }
        checkCallback(url, httpCallBack);
        AppLogger.debug("HttpUtil post  " + baseUrl + url + "?" + params.toString());
        PostRequest postRequest = f.c.a.a.q(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        postRequest.execute(httpCallBack);
    }

    //Http Post
    public static void postJson(String url, Object params, f.c.a.c.a httpCallBack) {
        postJsonRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    public static void postMap(String url, HashMap<String, Object> params, f.c.a.c.a httpCallBack) {
        postMapRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    private static void putRequest(Context context, String baseUrl, String url, f.c.a.c.c_2 httpCallBack) {
        PutRequest putRequest = f.c.a.a.r(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .cacheKey(url)
                .cacheMode(CacheMode.DEFAULT);//缓存主键设置为 url
        putRequest.execute(httpCallBack);
    }

    private static void putJsonRequest(Context context, String baseUrl, String url, Object params, f.c.a.c.c_2 httpCallBack) {
        if (params == null) {
            params = new Object();
        }
        checkCallback(url, httpCallBack);
        AppLogger.debug("HttpUtil put  " + baseUrl + url + "?" + JsonUtils.toJsonString(params));
        PutRequest putRequest = f.c.a.a.r(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        putRequest.execute(httpCallBack);
    }

    private static void putMapRequest(Context context, String baseUrl, String url, HashMap<String, Object> params, f.c.a.c.c_2 httpCallBack) {
        if (params == null) {
            params = new HashMap<>();
        }
        checkCallback(url, httpCallBack);
        AppLogger.debug("HttpUtil put  " + baseUrl + url + "?" + params.toString());
        PutRequest postRequest = f.c.a.a.r(baseUrl + url)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .tag(context)
                .upJson(JsonUtils.toJsonString(params));
        postRequest.execute(httpCallBack);
    }

    //Http Put
    public static void put(String url, f.c.a.c.c_2 httpCallBack) {
        putRequest(AppManager.currentActivity(), getBaseUrl(), url, httpCallBack);
    }

    public static void putJson(String url, Object params, f.c.a.c.c_2 httpCallBack) {
        putJsonRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    public static void putMap(String url, HashMap<String, Object> params, f.c.a.c.c_2 httpCallBack) {
        putMapRequest(AppManager.currentActivity(), getBaseUrl(), url, params, httpCallBack);
    }

    //文件上传
    private static void postMultipart(Context context, String baseUrl, String url, String key, List<File> files, f.c.a.c.a httpCallBack) {
        checkCallback(url, httpCallBack);
        PostRequest postRequest = f.c.a.a.q(baseUrl + url)
                .tag(context)
                .headers("Authorization", BaseApplication.getInstance().getLoginToken())
                .isMultipart(true)
                .addFileParams(key, files);
        postRequest.execute(httpCallBack);
    }

    //单文件上传
    public static void uploadFile(String url, String key, File file, f.c.a.c.a httpCallBack) {
        List<File> files = new ArrayList<>();
        files.add(file);
        postMultipart(AppManager.currentActivity(), getBaseUrl(), url, key, files, httpCallBack);
    }

    //多文件上传
    public static void uploadFiles(String url, String key, List<File> files, f.c.a.c.a httpCallBack) {
        postMultipart(AppManager.currentActivity(), getBaseUrl(), url, key, files, httpCallBack);
    }

}
