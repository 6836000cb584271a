package com.evtenix.preschooleducation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.LoginInfo;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app as the manifest joins it (BaseApp) against the backend stand-in on 127.0.0.1,
 * reached through the app's own BETA_HOST setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected BackendServer backend;
    protected BaseApplication app;

    @Before
    public void startBackend() throws Exception {
        // activities of an earlier test in this sandbox are not destroyed: forget them
        Field stack = AppManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((java.util.List<?>) stack.get(null)).clear();
        backend = BackendServer.start(0);
        app = BaseApplication.getInstance();
        SharedPrefs.putString(app, "BETA_HOST", "http://127.0.0.1:" + backend.port());
        app.setCdnUrl("http://127.0.0.1:" + backend.port() + "/"); // images and files come from the stand-in
        // an installed app is signed: the signature keys the stored login (DesUtil)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082011a30820104a003020102")};
        // the app reads both at start (BaseApplication.onCreate); read them again now that they are set
        rerun("initApiHosts");
        rerun("initSignatureHash");
    }

    /** WeChat Pay's payment notice to the backend for this order (kind forum or poster). */
    protected void paid(Object orderId, String kind) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + backend.port()
                + "/__test/paid?order_id=" + orderId + "&kind=" + kind).openConnection();
        c.setRequestMethod("POST");
        assertTrue(c.getResponseCode() == 200);
    }

    protected void rerun(String startStep) throws Exception {
        Method m = BaseApplication.class.getDeclaredMethod(startStep);
        m.setAccessible(true);
        m.invoke(app);
    }

    @After
    public void stopBackend() throws Exception {
        // let the answers still in flight arrive within this test, not in the next one's set-up
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        // windows left open lay out no more: an image or answer that arrives late would measure
        // them in the next test's set-up, before there is an application
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Logs in as the seeded merchant01. */
    protected void login() throws Exception {
        loginAs("merchant01");
    }

    /** Like waitFor, but the main looper's clock runs too (refresh layouts start loading after a delay). */
    protected static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Logs in through the app's login call and stores token and user as LoginActivity does. */
    protected void loginAs(String account) throws Exception {
        final LoginInfo[] got = new LoginInfo[1];
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", "123456");
        HttpUtil.postMap("/api.php/login", map, new JsonObjectCallback<LoginInfo>(LoginInfo.class) {
            @Override public void onRequestStart() { }
            @Override public void onRequestDone() { }
            @Override public void onSuccessParsed(LoginInfo bean) { got[0] = bean; }
        });
        waitFor(() -> got[0] != null);
        app.setUserInfo(got[0].userinfo);
        app.setLoginToken(got[0].tokeninfo.token);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    protected static <T extends Activity> T start(Class<T> cls) throws Exception {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app started, launched as Robolectric would. */
    protected static Activity followStarted(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // a permission request, answered by the system
            next = shadowOf(from).getNextStartedActivity();
        }
        assertTrue("no activity started", next != null);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(cls, next);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }
}
