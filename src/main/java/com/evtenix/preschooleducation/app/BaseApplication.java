/*
 * Application base that builds process-wide state once in onCreate: the OkGo HTTP client and its
 * common headers, the API host, image picker settings, a key derived from the app signature, the
 * restored login token and user info, WeChat registration and push setup. DesUtil uses the key
 * from initSignatureHash to decrypt stored values in restoreUserInfo and to encrypt them in
 * setLoginToken and setUserInfo, so the key must exist before any of these run. Subclasses supply
 * the version name, the debug flag and the two login-redirect actions.
 */
package com.evtenix.preschooleducation.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;
import cn.jpush.android.api.JPushInterface;

import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DesUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.evtenix.preschooleducation.image.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.lzy.okgo.utils.OkLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * BaseApplication
 */
public abstract class BaseApplication extends MultiDexApplication {

    /**
     * Set in onCreate; until then getInstance returns null, which the setters and restoreUserInfo
     * would dereference.
     */
    private static BaseApplication _instance;
    /**
     * Built in initHttp and added to every OkGo request as common headers and params.
     */
    public static HttpHeaders defaultHeaders;
    public static HttpParams defaultParams;
    private static String apiHost;
    /**
     * Read from prefs; when absent, a one-element set holding the default host.
     */
    private static Set<String> betaHosts;
    /**
     * Decimal hashCode of the first signing certificate, padded; stays null if the package lookup
     * fails.
     */
    private String signatureHash;
    private String loginToken;
    private String cdnUrl;
    private UserInfoBean userInfo;
    private IWXAPI wxApi;

    public static BaseApplication getInstance() {
        return _instance;
    }

    /** The host every HttpUtil request goes to: BETA_HOST, or the default host. */
    public static String getApiHost() {
        return apiHost;
    }

    private void initCdnUrl() {
        setCdnUrl("https://static-files.example/");
    }

    private void initApiHosts() {
        // A non-empty saved BETA_HOST takes precedence over the default host.
        apiHost = SharedPrefs.getString2(this, "BETA_HOST");
        betaHosts = SharedPrefs.getStringSet2(this, false, "BETA_HOSTS", null);
        if (TextUtils.isEmpty(apiHost)) {
            apiHost = "https://backend.example";
        }
        if (betaHosts == null) {
            betaHosts = new HashSet<>();
            betaHosts.add("https://backend.example");
        }
    }

    private void initImagePicker() {
        // 配置图片选择器
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        // Up to five images per pick, with a camera entry and no cropping.
        imagePicker.setSelectLimit(5);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    private void initPush() {
        JPushInterface.setDebugMode(true);    // 设置开启日志
        JPushInterface.init(this);     // 初始化 JPush
    }

    private void restoreUserInfo() {
        // Decrypts with the signature key, so initSignatureHash must already have run; userInfo is
        // only replaced when the decrypted text is non-empty.
        String userInfoString = DesUtil.decrypt(getInstance().getSignatureHash(), SharedPrefs.getString2(this, "userInfo"));
        if (!TextUtils.isEmpty(userInfoString)) {
            userInfo = JsonUtils.parseObject(userInfoString, UserInfoBean.class);
        }
        String token = DesUtil.decrypt(getInstance().getSignatureHash(), SharedPrefs.getString2(this, "LoginToken"));
        // Assigned even when empty, so getLoginToken can return an empty value.
        loginToken = token;
        AppLogger.debug("userInfoString===" + userInfoString);
        // Only whether a token exists is logged, never its value.
        AppLogger.debug("token====" + (TextUtils.isEmpty(token) ? "" : "******"));
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's installed CA certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    // The first X509TrustManager found is used; a factory error or none at all
                    // stops startup with IllegalStateException.
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    private void initHttp() {
        defaultHeaders = new HttpHeaders();
        // Every request carries the device type and the getVersionName value.
        defaultHeaders.put("XX-Device-Type", "app");
        defaultHeaders.put("XX-Api-Version", getVersionName());

        defaultParams = new HttpParams();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setColorLevel(Level.INFO);
        // Bodies are logged only when isDebug() is true; BaseApp returns false.
        if (isDebug()) {
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            OkLogger.debug(true);
        } else {
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
            OkLogger.debug(false);
        }
        builder.addInterceptor(loggingInterceptor);
        // 60000 ms, that is 60 s, for each of read, write and connect.
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        // Cookies are held in memory only, so they are lost when the process ends.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(platformTrustManager());
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

        //-----------------------以下为okgo的参数---------------------------
        OkGo okGo = OkGo.getInstance();
        okGo.init(this);
        okGo.setOkHttpClient(builder.build());
        // No response caching and no automatic retries.
        okGo.setCacheMode(CacheMode.NO_CACHE);
        okGo.setCacheTime(-1L);
        okGo.setRetryCount(0);
        okGo.addCommonHeaders(defaultHeaders);
        okGo.addCommonParams(defaultParams);
    }

    private void initSignatureHash() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            signatureHash = String.valueOf(pi.signatures[0].hashCode());
            // Short hashes are padded with zeros until longer than 8 characters: "-12345" (6)
            // gains "000" to become "-12345000" (9), and a 7-character hash also ends at 9.
            if (signatureHash.length() < 8) {
                StringBuilder temp = new StringBuilder(signatureHash);
                do {
                    temp.append("0");
                } while (temp.length() <= 8);
                signatureHash = temp.toString();
            }
        } catch (Exception e) {
            // On failure signatureHash stays null.
            e.printStackTrace();
        }
    }

    private void initWxApi() {
        // 将应用的appId注册到微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The receiver registers the app id again whenever the WeChat refresh action is broadcast,
        // for the life of the process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 监听微信启动广播，重新注册到微信
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public abstract void onLoginRequired(BaseActivity activity, int command, Map<String, String> params);

    @SuppressWarnings("unused")
    public String getCdnUrl() {
        return cdnUrl;
    }

    @SuppressWarnings("WeakerAccess")
    public String getSignatureHash() {
        return signatureHash;
    }

    public abstract String getVersionName();

    @SuppressWarnings("unused")
    public String getLoginToken() {
        return loginToken;
    }

    @SuppressWarnings("unused")
    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public IWXAPI getWxApi() {
        // Builds and registers the API on demand if initWxApi has not run.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    @Override
    public void onCreate() {
        // Checked before super.onCreate so debug logging covers the rest of startup.
        if (isDebug()) {
            AppLogger.setDebugEnabled(true);
        }
        super.onCreate();
        _instance = this;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();//获取手机像素
        float density = displayMetrics.density;
        Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Crash reporting starts before the other init steps.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        initHttp();
        initApiHosts();
        initImagePicker();
        // Must precede restoreUserInfo, which decrypts with this key.
        initSignatureHash();
        restoreUserInfo();
        initCdnUrl();
        initWxApi();
        initPush();
        // Initialises the swipe-back library whose helper each BaseActivity builds.
        BGASwipeBackHelper.init(this, null);
    }

    public abstract boolean isDebug();

    public abstract void redirectToLogin(BaseActivity activity, int command, Map<String, String> params);

    @SuppressWarnings("WeakerAccess")
    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public void setLoginToken(String token) {
        this.loginToken = token;
        // Stored encrypted with the signature key, so a later restoreUserInfo can read it back.
        SharedPrefs.putString(this, "LoginToken", DesUtil.encrypt(getInstance().getSignatureHash(), token));
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        // User info is saved as JSON, encrypted with the same key.
        SharedPrefs.putString(this, "userInfo", DesUtil.encrypt(getInstance().getSignatureHash(), JsonUtils.toJsonString(userInfo)));
    }
}
