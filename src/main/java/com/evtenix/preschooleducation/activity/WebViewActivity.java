/*
 * Displays either a web address or an HTML fragment in a WebView created in code, under a title
 * bar with an optional close button. onCreate reads the url, title, right and richText extras, and
 * initToolbar and initWebView then use them; an empty url makes initWebView wrap richText in a
 * page of its own. The WebView's clients keep http and https navigation inside the view, send
 * other schemes and downloads to the system, drive the progress bar and fill in the title. The
 * lifecycle and back-key overrides forward pause, resume, destroy and history navigation to the
 * same webView.
 */
package com.evtenix.preschooleducation.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.util.NetworkUtil;

/**
 * 网页界面
 * 用于加载和展示网页内容
 */
public class WebViewActivity extends BaseActivity {

    private ProgressBar progressBar; // 页面加载进度条
    private WebView webView; // 网页视图
    private String url = ""; // 网页地址
    /**
     * Read from the "right" extra, default false; it is applied in initToolbar and again each time
     * a page finishes loading.
     */
    private boolean showRightButton = false; // 是否显示关闭按钮
    /**
     * When null or empty, the loaded page's own title is shown instead.
     */
    private String title; // 网页标题
    /**
     * Used only when url is empty.
     */
    private String richText = ""; // 富文本内容

    /**
     * 页面创建时调用
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_page);

        // 获取传入参数
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves url null, which TextUtils.isEmpty treats as empty, so the
            // rich-text path is taken.
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            showRightButton = intent.getBooleanExtra("right", false);
            richText = intent.getStringExtra("richText");
        }

        // 初始化标题栏
        initToolbar();
        // 初始化WebView
        initWebView();
    }

    /**
     * 是否有标题栏
     */
    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        int toolBarColor = getResources().getColor(R.color.colorPrimary);
        int toolBarTitleColor = getResources().getColor(R.color.white);
        int toolBarRightBtnTextColor = getResources().getColor(R.color.colorPrimaryDark);

        getHeadBar().setTitleText(title);
        // With the back button hidden, the user leaves through the back key, or through the
        // right-hand close button when the right extra is true.
        getHeadBar().setLeftVisible(false);// 是否显示返回按钮
        getHeadBar().setRightVisible(showRightButton);
        getHeadBar().setRightText("关闭");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击关闭按钮时结束当前页面
                finishCurrent();
            }
        });
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // 获取进度条控件
        progressBar = findViewById(R.id.pb);

        // 创建WebView并添加到布局中
        LinearLayout content = findViewById(R.id.ll_content);
        // The WebView is built here and added to ll_content, and onDestroy is where it gets
        // released.
        webView = new WebView(this);
        content.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // 获取WebView设置
        WebSettings settings = webView.getSettings();
        // 设置JavaScript可用
        settings.setJavaScriptEnabled(true);
        // 设置自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 设置支持缩放
        settings.setSupportZoom(true);
        // 设置内置缩放控件
        settings.setBuiltInZoomControls(true);
        // 隐藏缩放控件
        settings.setDisplayZoomControls(false);

        // 根据网络情况选择缓存模式
        if (NetworkUtil.isNetworkConnected(BaseApplication.getInstance())) {
            //根据cache-control决定是否从网络上取数据
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 没网，则优先从本地缓存获取
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 设置缓存和存储相关选项
        settings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        settings.setDomStorageEnabled(true);// 开启 DOM storage 功能
        settings.setDatabaseEnabled(true);// 开启 database storage 功能
        // 不使用多窗口，新窗口链接在当前WebView中打开
        settings.setSupportMultipleWindows(false);
        // 设置允许文件访问
        settings.setAllowFileAccess(true);
        // 支持使用JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 设置默认编码格式为UTF-8
        settings.setDefaultTextEncodingName("utf-8");

        // https页面不加载http资源（混合内容）
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 设置网络图片不阻塞加载
        settings.setBlockNetworkImage(false);

        // 加载网页内容
        // 判断是URL还是富文本
        if (TextUtils.isEmpty(url)) {
            // 加载本地富文本内容
            String strHtml = "<html><head><style>* {font-size:40px;}img{max-width: 100%; width:100%; height: auto;}</style></head><body>" + richText + "</body></html>";
            // With a null base URL, relative links in richText have nothing to resolve against.
            // The inline style sets all text to 40px and scales images to the view's width.
            webView.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
        } else {
            // 加载web地址
            webView.loadUrl(url);
        }

        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            // A page with a certificate error therefore stays unloaded.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            /**
             * 防止加载网页时跳转到系统浏览器
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The scheme check ignores case. Returning true on every path means this method
                // decides every navigation itself. Links with other schemes are offered to
                // ACTION_VIEW and are dropped silently when no app can handle them.
                String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    // 在当前WebView控件中加载Url
                    view.loadUrl(url);
                } else {
                    // 非网页链接交给系统中对应的应用处理
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                }
                // 如果想把所有的网址请求转交给系统，则返回false，否者返回true
                return true;
            }
        });

        // 设置WebChromeClient处理加载进度和标题
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 处理加载进度
                if (newProgress < 100) {
                    // Progress below 100 shows the bar with that value; at 100 the bar is hidden
                    // and the close button's visibility is applied again.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                // 当进度达到100%时，按传入参数设置关闭按钮的显示
                if (newProgress == 100) {
                    getHeadBar().setRightVisible(showRightButton);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 如果传入的标题为空，则使用网页标题
                if (TextUtils.isEmpty(WebViewActivity.this.title)) {
                    getHeadBar().setTitleText(title);
                }
            }
        });

        // 设置下载监听器
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 交给系统打开下载地址
                Uri uri = Uri.parse(url);
                // The download address goes to whichever app handles ACTION_VIEW for it, and
                // nothing is saved by the WebView itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * 页面销毁时调用
     */
    @Override
    protected void onDestroy() {
        // 释放WebView资源
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy and the field is cleared, so the
            // null checks in onPause and onResume skip it afterwards.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 处理返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果WebView可以后退，则返回上一个页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back first steps through the WebView's history; only when there is none does the key
            // reach the default handling.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面暂停时调用
     */
    @Override
    protected void onPause() {
        if (webView != null) {
            // Pauses the WebView's processing together with the screen, and onResume resumes it.
            webView.onPause();
        }
        super.onPause();
    }

    /**
     * 页面恢复时调用
     */
    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }
}
