/*
 * Sends real HttpUtil requests to the backend the tests run against and checks what reaches the
 * callbacks. A good login yields a parsed LoginInfo. A wrong password yields SERVER_ERROR, and its
 * server message is also toasted. A merchant call without a token yields SAFE_ERROR. Each test
 * blocks in waitFor until its callback has fired.
 */
package com.evtenix.preschooleducation.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.bean.LoginInfo;
import com.evtenix.preschooleducation.util.HttpUtil;

import org.junit.Test;

import java.util.HashMap;

/** The app's HttpUtil and callbacks against the backend stand-in, reached through BETA_HOST. */
public class BackendReachTest extends AppTestBase {

    /**
     * Records what JsonObjectCallback hands it. done flips in onRequestDone, which login polls, so
     * the wait ends on the failure path as well as on success.
     */
    private static class LoginCall extends JsonObjectCallback<LoginInfo> {
        LoginInfo info;
        ErrorCode error;
        String msg;
        boolean done;
        LoginCall() { super(LoginInfo.class); }
        @Override public void onRequestStart() { }
        @Override public void onRequestDone() { done = true; }
        @Override public void onSuccessParsed(LoginInfo o) { info = o; }
        @Override public void onErrorHandled(ErrorCode code, String err) { error = code; msg = err; }
    }

    /**
     * Posts account merchant01 with the given password to /api.php/login and returns once done is
     * set. Tests then read info on success, or error and msg on failure.
     */
    private LoginCall login(String password) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", "merchant01");
        map.put("password", password);
        final LoginCall call = new LoginCall();
        HttpUtil.postMap("/api.php/login", map, call);
        waitFor(() -> call.done);
        return call;
    }

    @Test
    public void rightPasswordHandsLoginInfoWithToken() throws Exception {
        LoginCall call = login("123456");
        assertNotNull(call.info.tokeninfo.token);
        assertEquals("merchant01", call.info.userinfo.account);
    }

    @Test
    public void wrongPasswordIsServerErrorWithServersMsg() throws Exception {
        LoginCall call = login("000000");
        assertEquals(BaseHttpCallBack.ErrorCode.SERVER_ERROR, call.error);
        assertTrue(call.msg != null && !call.msg.isEmpty());
        // The server's message must also be the text that was toasted, not only the text passed to
        // onErrorHandled.
        assertEquals(call.msg, lastToast());
    }

    @Test
    public void callWithoutTokenIsSafeError() throws Exception {
        // One-element array because the anonymous callback can only capture effectively final
        // locals. waitFor polls this slot because onRequestDone here records nothing.
        final BaseHttpCallBack.ErrorCode[] error = new BaseHttpCallBack.ErrorCode[1];
        HttpUtil.get("/api.php/merchant", new NetCallback() {
            @Override public void onRequestStart() { }
            @Override public void onRequestDone() { }
            @Override public void handleData(String data) { }
            @Override public void onErrorHandled(ErrorCode code, String err) { error[0] = code; }
        });
        // The route is registered with the token-required flag in Api. The rejection must arrive
        // as SAFE_ERROR, the class that envelope codes 401 and 412 map to.
        waitFor(() -> error[0] != null);
        assertEquals(BaseHttpCallBack.ErrorCode.SAFE_ERROR, error[0]);
    }
}
