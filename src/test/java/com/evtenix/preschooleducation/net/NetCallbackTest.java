/*
 * Feeds canned responses straight into a callback's onSuccess or onError, with no network, and
 * checks how the {code,msg,data} envelope is dispatched. Code 200 passes data on as raw JSON text,
 * other codes give SERVER_ERROR, and 401 and 412 give SAFE_ERROR. A non-200 HTTP status or a
 * transport failure gives HTTP_ERROR, and data that will not map onto the bean gives PARSE_ERROR,
 * with the matching toasts. The last test checks that the login token is stored encrypted in
 * preferences, and that the app restores token and user after its fields are cleared.
 */
package com.evtenix.preschooleducation.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.activity.LoginActivity;
import com.evtenix.preschooleducation.activity.SettingActivity;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.util.DesUtil;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.lzy.okgo.model.Response;

import android.content.Intent;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;

/** The envelope {code,msg,data} as BaseHttpCallBack and NetCallback read it, and the stored login. */
public class NetCallbackTest extends AppTestBase {

    /**
     * Keeps the last data or error it was given, so a test can assert which path ran. The slot of
     * the path not taken stays null.
     */
    static class Recorder extends NetCallback {
        String data;
        BaseHttpCallBack.ErrorCode error;
        String errorText;
        @Override public void onRequestStart() { }
        @Override public void onRequestDone() { }
        @Override public void handleData(String d) { data = d; }
        @Override public void onErrorHandled(ErrorCode code, String err) { error = code; errorText = err; }
    }

    /**
     * Calls onSuccess synchronously, so the Recorder is filled by the time this returns. The
     * second argument is the HTTP status, and the third is the failure, null here as for a
     * received response.
     */
    private static Recorder answer(String body, int status) {
        Recorder r = new Recorder();
        r.onSuccess(new Response<>(body, status, null));
        return r;
    }

    @Test
    public void code200HandsOnOnlyData() {
        // code arrives as the string "200" here and as a number in the next test, and both are
        // read. data is handed on as its JSON text, not as a parsed object.
        Recorder r = answer("{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"id\":7}}", 200);
        assertEquals("{\"id\":7}", r.data);
        assertNull(r.error);
    }

    @Test
    public void otherCodeIsServerErrorShowingMsg() {
        Recorder r = answer("{\"code\":400,\"msg\":\"库存不足\",\"data\":{}}", 200);
        assertEquals(BaseHttpCallBack.ErrorCode.SERVER_ERROR, r.error);
        assertEquals("库存不足", lastToast());
        assertNull(r.data);
    }

    @Test
    public void httpStatusOtherThan200IsHttpError() {
        // The 503 body is not read as an envelope; the toast is the fixed prefix followed by the
        // raw body.
        Recorder r = answer("busy", 503);
        assertEquals(BaseHttpCallBack.ErrorCode.HTTP_ERROR, r.error);
        assertEquals("网络状况异常: busy", lastToast());
        Recorder failed = new Recorder();
        // A failure with no body, status -1 and an IOException goes through onError and lands in
        // the same class as a bad status.
        failed.onError(new Response<String>(null, -1, new IOException("refused")));
        assertEquals(BaseHttpCallBack.ErrorCode.HTTP_ERROR, failed.error);
    }

    @Test
    public void code401WithTokenClearsLoginAndOpensLogin() throws Exception {
        // A stored token and a started activity are both set up here. On 401 the callback must
        // clear the token and start LoginActivity, which the shadow then reports as the next
        // started activity.
        app.setLoginToken("tok");
        SettingActivity screen = start(SettingActivity.class);
        Recorder r = answer("{\"code\":401,\"msg\":\"请重新登录\",\"data\":{}}", 200);
        assertEquals(BaseHttpCallBack.ErrorCode.SAFE_ERROR, r.error);
        assertTrue(app.getLoginToken() == null || app.getLoginToken().isEmpty());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void code412WithoutTokenStaysPut() throws Exception {
        SettingActivity screen = start(SettingActivity.class);
        // No token is set in this test. With 412 the message is toasted, and the null below shows
        // that no login screen is opened.
        Recorder r = answer("{\"code\":\"412\",\"msg\":\"账号已停用\",\"data\":{}}", 200);
        assertEquals(BaseHttpCallBack.ErrorCode.SAFE_ERROR, r.error);
        assertEquals("账号已停用", lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unparsableDataIsParseError() {
        final Object[] parsed = new Object[1];
        final BaseHttpCallBack.ErrorCode[] error = new BaseHttpCallBack.ErrorCode[1];
        JsonObjectCallback<UserInfoBean> cb = new JsonObjectCallback<UserInfoBean>(UserInfoBean.class) {
            @Override public void onRequestStart() { }
            @Override public void onRequestDone() { }
            @Override public void onSuccessParsed(UserInfoBean o) { parsed[0] = o; }
            @Override public void onErrorHandled(ErrorCode code, String err) { error[0] = code; }
        };
        // data is the array [1,2], which cannot be mapped onto the UserInfoBean object. Parsing
        // therefore fails and onSuccessParsed is never reached.
        cb.onSuccess(new Response<>("{\"code\":200,\"msg\":\"\",\"data\":[1,2]}", 200, null));
        assertEquals(BaseHttpCallBack.ErrorCode.PARSE_ERROR, error[0]);
        assertEquals("数据解析失败", lastToast());
        assertNull(parsed[0]);
    }

    @Test
    public void tokenAndUserSurviveRestartEncrypted() throws Exception {
        UserInfoBean user = new UserInfoBean();
        user.id = "1";
        user.name = "阳光幼儿园";
        app.setUserInfo(user);
        app.setLoginToken("secret-token");
        // getString2 reads the raw stored value. It must not hold the token in plain text, yet
        // DesUtil, keyed by the app's signature hash, must decrypt it back to the token.
        String stored = SharedPrefs.getString2(app, "LoginToken");
        assertTrue(!stored.contains("secret-token"));
        assertEquals("secret-token", DesUtil.decrypt(app.getSignatureHash(), stored));

        // a restart: fields gone, the app restores them from its preferences
        for (String name : new String[]{"loginToken", "userInfo"}) {
            // Nulls BaseApplication's private loginToken and userInfo fields by reflection,
            // leaving the preferences as the only source to restore from.
            Field f = com.evtenix.preschooleducation.app.BaseApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(app, null);
        }
        // For the getters to return both values again, restoreUserInfo must read them back from
        // preferences, decrypting the token on the way.
        rerun("restoreUserInfo");
        assertEquals("secret-token", app.getLoginToken());
        assertEquals("阳光幼儿园", app.getUserInfo().name);
    }
}
