package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.AboutActivity;
import com.evtenix.preschooleducation.activity.AccountSafetyActivity;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.CertificationActivity;
import com.evtenix.preschooleducation.activity.CreditRatingDescriptionActivity;
import com.evtenix.preschooleducation.activity.FAQActivity;
import com.evtenix.preschooleducation.activity.FeedbackActivity;
import com.evtenix.preschooleducation.activity.ForgetPassWordActivity;
import com.evtenix.preschooleducation.activity.LoginActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.ModifyAccountPasswordActivity;
import com.evtenix.preschooleducation.activity.ModifyNameActivity;
import com.evtenix.preschooleducation.activity.RichTextActivity;
import com.evtenix.preschooleducation.activity.SettingActivity;
import com.evtenix.preschooleducation.activity.StartAppActivity;
import com.evtenix.preschooleducation.activity.UserInfoActivity;
import com.evtenix.preschooleducation.activity.VerifyPhoneActivity;
import com.evtenix.preschooleducation.activity.WebViewActivity;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

/** Login, session end, password reset, settings, account safety, profile, about/feedback, FAQ, web pages. */
public class AccountJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers (this file only)

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The cast limits this to screens extending BaseActivity; any other activity throws
     * ClassCastException.
     */
    private static String title(Activity a) {
        return ((BaseActivity) a).getHeadBar().getTitleView().getText().toString();
    }

    /**
     * peekNextStartedActivity leaves the intent in the shadow's queue, so a later followStarted or
     * peek still sees it.
     */
    private static Intent peek(Activity a) {
        return shadowOf(a).peekNextStartedActivity();
    }

    /**
     * Gives null when nothing was started, so a test can assert that no navigation happened
     * without risking a NullPointerException.
     */
    private static String nextClass(Activity a) {
        Intent next = peek(a);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Used for toasts raised after a server reply; lastToast() alone would still show an older
     * toast at the moment of the click.
     */
    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    /** The finished child's result reaches the parent that started it with request. */
    private static void deliver(Activity parent, Intent request, Activity child) {
        // The child must have called finish(); otherwise its result code and intent are not final
        // yet.
        assertTrue(child.isFinishing());
        // The parent receives the child's result as if it were returning from a
        // startActivityForResult made with this request intent. Callers therefore capture the
        // intent with peek before following it.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Running the main looper's queued work lets the parent's result handling, and anything it
        // posts, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the response one byte at a time and returns it as "code body".
     * HttpURLConnection.getInputStream throws for 4xx and 5xx status codes, so error answers
     * surface as exceptions rather than as returned text.
     */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) out.write(b);
            return c.getResponseCode() + " " + out.toString("UTF-8");
        }
    }

    /** The code the stand-in "sent" to mobile (there is no SMS gateway). */
    private String smsCode(String mobile) throws Exception {
        String body = get("/__test/sms?mobile=" + mobile);
        // substring(4) drops the three-digit status and its space. For example, "200
        // {\"data\":{\"code\":...}}" leaves the JSON, whose data.code is the code the backend
        // recorded for that mobile.
        return JSON.parseObject(body.substring(4)).getJSONObject("data").getString("code");
    }

    /** Fills the login form and taps the button. */
    private static void submitLogin(Activity login, String account, String password, boolean agree) {
        type(login, R.id.edt_input_phone, account);
        type(login, R.id.edt_password, password);
        ((CheckBox) login.findViewById(R.id.cb_agree_register)).setChecked(agree);
        // The fields and the checkbox are set before the click, because the login handler reads
        // them when the click happens.
        click(login, R.id.btn_login);
    }

    private static void loginOpensMain(Activity login, String account, String password) throws Exception {
        submitLogin(login, account, password, true);
        // Login answers asynchronously, so this polls until the login screen has started something
        // and only then checks that it is the main screen.
        waitFor(() -> peek(login) != null);
        assertEquals(MainActivity.class.getName(), nextClass(login));
    }

    private static File picture(String name) throws Exception {
        // Files go into the app's cache directory; reusing a name overwrites the earlier file with
        // the same fixed bytes.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        return f;
    }

    /** What ImageGridActivity hands back: the picked images. */
    private static Intent picked(int count) throws Exception {
        // Builds count items with distinct files, e.g. count 5 gives pick0.jpg through pick4.jpg,
        // and returns them under ImagePicker.EXTRA_RESULT_ITEMS as the picker's result extra.
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageItem item = new ImageItem();
            item.path = picture("pick" + i + ".jpg").getAbsolutePath();
            items.add(item);
        }
        return new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
    }

    private Activity mineEntry(int id) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_my);
        // Whatever the main screen started before the entry click is discarded, so followStarted
        // opens only the screen this entry starts.
        shadowOf(main).clearNextStartedActivities();
        click(main, id);
        return followStarted(main);
    }

    @SuppressWarnings("unchecked")
    private JSONArray stored(String table) throws Exception {
        // Reaches the backend's private store field and then that store's private db field. The db
        // holds the backend's tables as a JSONObject. A renamed field makes this throw
        // NoSuchFieldException.
        Field f = backend.getClass().getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        Field db = store.getClass().getDeclaredField("db");
        db.setAccessible(true);
        return ((JSONObject) db.get(store)).getJSONArray(table);
    }

    // ---------------------------------------------------------------- login and session

    @Test
    public void loginFromSplashStoresSessionAndOpensMain() throws Exception {
        StartAppActivity splash = start(StartAppActivity.class);
        // Advances the main looper two seconds so the splash's delayed choice runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = followStarted(splash);
        assertTrue(login instanceof LoginActivity);

        // The account used here reaches the main screen. The following lines check that login also
        // fills the user info, the in-memory token and the persisted "LoginToken" preference.
        loginOpensMain(login, "merchant01", "123456");
        assertEquals("小星星早教中心", app.getUserInfo().name);
        assertFalse(TextUtils.isEmpty(app.getLoginToken()));
        assertFalse(SharedPrefs.getString2(app, "LoginToken").isEmpty());
        assertTrue(login.isFinishing());
        // the stored token opens the main screen on the next start
        StartAppActivity again = start(StartAppActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextClass(again));
    }

    @Test
    public void loginRefusesUncheckedAgreementEmptyFieldsWrongPasswordAndDisabledAccount() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The agreement checkbox is checked first, while both fields hold valid text; these first
        // three refusals need no server, so lastToast() is read at once.
        submitLogin(login, "merchant01", "123456", false);
        assertEquals("请阅读并同意用户协议和隐私政策", lastToast());
        // Whitespace-only input counts as empty, so "  " trips the account check.
        submitLogin(login, "  ", "123456", true);
        assertEquals("请输入登陆账号", lastToast());
        submitLogin(login, "merchant01", " ", true);
        assertEquals("请输入密码", lastToast());
        // The wrong password and the disabled account are refused by the server, so the tests wait
        // for the toast.
        submitLogin(login, "merchant01", "000000", true);
        waitToast("账号或密码错误");
        submitLogin(login, "disabled01", "123456", true);
        waitToast("账号已被禁用，请联系平台");
        // After every refusal no token is set and the login screen has started nothing.
        assertTrue(TextUtils.isEmpty(app.getLoginToken()));
        assertEquals(null, peek(login));
    }

    @Test
    public void termsAndPrivacyLinksOpenWebPages() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Each row is a link's view id, the title the web page must show, and the suffix its
        // loaded URL must end with. Only the suffix is matched, so the host and port can be
        // anything.
        Object[][] links = {{R.id.tv_user_agreement, "注册协议", "/static/termsofuse.html"},
                {R.id.tv_privacy_policy, "隐私政策", "/static/privacypolicy.html"}};
        for (Object[] link : links) {
            click(login, (Integer) link[0]);
            Activity page = followStarted(login);
            assertTrue(page instanceof WebViewActivity);
            assertEquals(link[1], title(page));
            assertTrue(shadowOf(webView(page)).getLastLoadedUrl().endsWith((String) link[2]));
        }
    }

    /**
     * The page's WebView is taken as the first child of ll_content.
     */
    private static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.ll_content)).getChildAt(0);
    }

    @Test
    public void webViewCacheModeFollowsNetworkAndRichTextWithoutUrl() throws Exception {
        // The URL only has to be present for the page to open. The test checks settings only,
        // namely the cache and mixed-content modes used while a network is reported.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1:1/page.html");
        WebSettings online = webView(start(WebViewActivity.class, intent)).getSettings();
        assertEquals(WebSettings.LOAD_DEFAULT, online.getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, online.getMixedContentMode());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the screen treat the device as offline. The cache mode
        // then becomes LOAD_CACHE_ELSE_NETWORK.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent rich = new Intent(app, WebViewActivity.class).putExtra("richText", "<p>你好</p>");
        WebView offline = webView(start(WebViewActivity.class, rich));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, offline.getSettings().getCacheMode());
        // With a "richText" extra and no "url", the HTML is passed through loadDataWithBaseURL.
        // The test only asserts that the data contains the fragment, so the screen may wrap it.
        assertTrue(shadowOf(offline).getLastLoadDataWithBaseURL().data.contains("<p>你好</p>"));
    }

    @Test
    public void answer401WhileLoggedInClearsSessionAndOpensLogin() throws Exception {
        login();
        // Overwrites the valid session token with one the backend answers with 401, while the
        // stored user info stays.
        app.setLoginToken("expired-token");
        MainActivity main = start(MainActivity.class);
        // The first request from the main screen fails asynchronously, so this polls until the
        // login screen is started.
        waitFor(() -> LoginActivity.class.getName().equals(nextClass(main)));
        // The login intent carries a "command" extra of 1; the default 0 would mean the extra is
        // missing.
        assertEquals(1, peek(main).getIntExtra("command", 0));
        assertTrue(TextUtils.isEmpty(app.getLoginToken()));
        // The stored user info becomes an empty string, not a missing key.
        assertEquals("", SharedPrefs.getString2(app, "userInfo"));
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    // ---------------------------------------------------------------- forgot password

    @Test
    public void forgotPasswordSendsCodeCountsDownAndResetsPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        Activity forget = followStarted(login);
        assertTrue(forget instanceof ForgetPassWordActivity);

        type(forget, R.id.phone_edit_text, "13800000000");
        click(forget, R.id.get_code_btn);
        waitToast("短信发送成功");
        TextView button = forget.findViewById(R.id.get_code_btn);
        // The countdown starts at 60 seconds only after the send succeeds, and the button stops
        // taking clicks while it runs.
        assertEquals("重新发送(60s)", button.getText().toString());
        assertFalse(button.isClickable());
        // One second of looper time takes the label from 60s to 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59s)", button.getText().toString());

        String code = smsCode("13800000000");
        type(forget, R.id.password_edit_text, "654321");
        // Picks a code that is sure to differ from the real one: "1001" if the real code is
        // "1000", otherwise "1000".
        type(forget, R.id.sms_code_edit_text, code.equals("1000") ? "1001" : "1000");
        click(forget, R.id.btn_confirm);
        waitToast("验证码错误");
        assertFalse(forget.isFinishing());
        type(forget, R.id.sms_code_edit_text, code);
        click(forget, R.id.btn_confirm);
        waitToast("修改成功");
        assertTrue(forget.isFinishing());

        // The countdown keeps running after the screen finishes. Sixty more seconds, 61 in all,
        // brings the button back to its initial label and makes it clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
        // The new password is what the backend now accepts.
        loginOpensMain(start(LoginActivity.class), "merchant01", "654321");
    }

    @Test
    public void forgotPasswordChecksPhoneCodeAndPasswordBeforeSending() throws Exception {
        ForgetPassWordActivity forget = start(ForgetPassWordActivity.class);
        // Ten digits fail the length check before any format check.
        type(forget, R.id.phone_edit_text, "1380000000");
        click(forget, R.id.get_code_btn);
        assertEquals("请输入11位手机号", lastToast());
        type(forget, R.id.phone_edit_text, "23800000000");
        // Eleven digits starting with 2 pass the length check but fail the format check. The
        // confirm button runs the same phone checks as the code button.
        click(forget, R.id.btn_confirm);
        assertEquals("请输入正确的手机号格式", lastToast());
        type(forget, R.id.phone_edit_text, "13800000000");
        click(forget, R.id.btn_confirm);
        assertEquals("请输入验证码", lastToast());
        // The confirm checks run in order phone, code, password, each stopping at the first
        // failure.
        type(forget, R.id.sms_code_edit_text, "1234");
        click(forget, R.id.btn_confirm);
        assertEquals("请输入密码", lastToast());
        // the code was never sent: the server refuses it
        type(forget, R.id.password_edit_text, "654321");
        click(forget, R.id.btn_confirm);
        waitToast("请先获取验证码");
        assertFalse(forget.isFinishing());
    }

    // ---------------------------------------------------------------- settings, account safety

    @Test
    public void settingsLeadThroughPhoneCheckToNewAccountAndPassword() throws Exception {
        login();
        Activity setting = mineEntry(R.id.settingLayout);
        assertTrue(setting instanceof SettingActivity);
        click(setting, R.id.ll_account_safety);
        Activity safety = followStarted(setting);
        assertTrue(safety instanceof AccountSafetyActivity);
        assertEquals("merchant01", text(safety, R.id.account_text));

        click(safety, R.id.account_layout);
        // The intent is captured before following it, so deliver can later return the result under
        // the same request.
        Intent toVerify = peek(safety);
        Activity verify = followStarted(safety);
        assertTrue(verify instanceof VerifyPhoneActivity);
        // The verify screen shows the logged-in phone masked, with the middle four digits hidden.
        assertEquals("138****0000", text(verify, R.id.phoneText));
        click(verify, R.id.getCodeTv);
        waitToast("短信发送成功");
        type(verify, R.id.codeInput, smsCode("13800000000"));
        click(verify, R.id.nextButton);
        // The code is checked by the server, so the next screen starts only after the answer.
        waitFor(() -> peek(verify) != null);
        Intent toModify = peek(verify);
        Activity modify = followStarted(verify);
        assertTrue(modify instanceof ModifyAccountPasswordActivity);

        type(modify, R.id.input_account, "star01");
        type(modify, R.id.input_password, "abcdef");
        click(modify, R.id.confirm_button);
        waitToast("修改成功");
        // Results are returned innermost first, as the back stack would: modify to verify, then
        // verify to safety, after which safety shows the new account name.
        deliver(verify, toModify, modify);
        deliver(safety, toVerify, verify);
        assertEquals("star01", text(safety, R.id.account_text));
        // Logging out clears the token and opens the login screen. The new account and password
        // then log in.
        click(safety, R.id.logout_button);
        assertEquals(LoginActivity.class.getName(), nextClass(safety));
        assertTrue(TextUtils.isEmpty(app.getLoginToken()));
        loginOpensMain(start(LoginActivity.class), "star01", "abcdef");
    }

    @Test
    public void accountChangeRefusesWrongCodeAndEmptyFields() throws Exception {
        login();
        VerifyPhoneActivity verify = start(VerifyPhoneActivity.class);
        // Before a code is requested, an empty code field is refused locally.
        click(verify, R.id.nextButton);
        assertEquals("请输入验证码", lastToast());
        click(verify, R.id.getCodeTv);
        waitToast("短信发送成功");
        String code = smsCode("13800000000");
        type(verify, R.id.codeInput, code.equals("1000") ? "1001" : "1000");
        click(verify, R.id.nextButton);
        waitToast("验证码错误");
        // A wrong code is refused by the server and starts no next screen.
        assertEquals(null, peek(verify));

        ModifyAccountPasswordActivity modify = start(ModifyAccountPasswordActivity.class);
        click(modify, R.id.confirm_button);
        assertEquals("请输入账号", lastToast());
        // This account name is already taken, so the backend refuses the change and the screen
        // stays open.
        type(modify, R.id.input_account, "yuansuo01");
        click(modify, R.id.confirm_button);
        assertEquals("请输入密码", lastToast());
        type(modify, R.id.input_password, "abcdef");
        click(modify, R.id.confirm_button);
        waitToast("该账号已被使用");
        assertFalse(modify.isFinishing());
    }

    // ---------------------------------------------------------------- profile

    @Test
    public void profileShowsMerchantAndUploadsNewAvatar() throws Exception {
        login();
        Activity profile = mineEntry(R.id.userInfoLayout);
        assertTrue(profile instanceof UserInfoActivity);
        assertEquals("小星星早教中心", text(profile, R.id.text_name));
        assertEquals("13800000000", text(profile, R.id.text_mobile));
        // The expected text includes a trailing space.
        assertEquals("服务机构 (已认证) ", text(profile, R.id.text_nature));
        assertEquals("2级", text(profile, R.id.text_credit));

        click(profile, R.id.img_avatar);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The avatar picker is started for a result with request code 100.
        assertEquals(100, pick.requestCode);
        // Hands back one picked picture as the picker's result; the screen uploads it and saves it
        // as the new logo.
        shadowOf(profile).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, picked(1));
        waitToast("修改成功");
        String logo = app.getUserInfo().logo;
        // The logo is stored as a path relative to the server root, so prefixing "/" gives a URL
        // that get() must answer with 200.
        assertTrue(logo.startsWith("upload/"));
        assertTrue(get("/" + logo).startsWith("200 "));
        // The first merchant record in the backend holds the same path, so the change was
        // persisted on the server and not only in the app.
        assertEquals(logo, ((JSONObject) stored("merchants").get(0)).getString("logo"));
    }

    @Test
    public void profileRenamesMerchant() throws Exception {
        login();
        UserInfoActivity profile = start(UserInfoActivity.class);
        click(profile, R.id.row_name);
        Intent toRename = peek(profile);
        Activity rename = followStarted(profile);
        assertTrue(rename instanceof ModifyNameActivity);
        assertEquals("小星星早教中心", text(rename, R.id.text_name));
        click(rename, R.id.save_button);
        // An empty new name is refused before any request is made.
        assertEquals("请输入名称", lastToast());
        type(rename, R.id.input_new_name, "大星星早教");
        click(rename, R.id.save_button);
        waitToast("修改成功");
        deliver(profile, toRename, rename);
        // Once the result is delivered the profile fetches the merchant again, and the name
        // updates only after that reply.
        waitFor(() -> "大星星早教".equals(text(profile, R.id.text_name))); // the profile reloads the merchant
        assertEquals("大星星早教", ((JSONObject) stored("merchants").get(0)).getString("name"));
    }

    @Test
    public void profileOpensCreditCertificationAgreementAndLogsOut() throws Exception {
        login();
        UserInfoActivity profile = start(UserInfoActivity.class);
        click(profile, R.id.row_my_credit);
        // These two rows open their screens directly, so no waiting is needed.
        assertEquals(CreditRatingDescriptionActivity.class.getName(), followStarted(profile).getClass().getName());
        click(profile, R.id.row_certification);
        assertEquals(CertificationActivity.class.getName(), followStarted(profile).getClass().getName());

        click(profile, R.id.row_agreement_statement);
        // The agreement text is fetched first, so the rich-text screen starts only after the
        // reply. The test then checks its title and its content.
        waitFor(() -> peek(profile) != null);
        Activity agreement = followStarted(profile);
        assertTrue(agreement instanceof RichTextActivity);
        assertEquals("协议数据", title(agreement));
        assertTrue(text(agreement, R.id.tv_content).contains("商家入驻协议"));

        // Logout clears the token and stored user info and sends the user to login.
        click(profile, R.id.btn_logout);
        assertEquals(LoginActivity.class.getName(), nextClass(profile));
        assertTrue(TextUtils.isEmpty(app.getLoginToken()));
        assertEquals("", SharedPrefs.getString2(app, "userInfo"));
    }

    // ---------------------------------------------------------------- about, feedback, FAQ

    @Test
    public void aboutShowsServerTextAndFeedbackSendsTextWithFiveImages() throws Exception {
        login();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_about);
        Activity about = followStarted(setting);
        assertTrue(about instanceof AboutActivity);
        // Title and version come from the server, so the test waits for the title.
        waitFor(() -> "幼教商家版".equals(text(about, R.id.title_text)));
        assertEquals("V2.1.0", text(about, R.id.version_text));

        click(about, R.id.feedback_layout);
        Activity feedback = followStarted(about);
        assertTrue(feedback instanceof FeedbackActivity);
        type(feedback, R.id.content_edit_text, "希望增加导出功能");
        RecyclerView images = feedback.findViewById(R.id.feedback_images_list);
        // The last item in the image list is the one that opens the picker.
        images.getChildAt(images.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Five pictures come back from the picker in one result, and the adapter then holds five
        // items.
        shadowOf(feedback).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, picked(5));
        assertEquals(5, images.getAdapter().getItemCount());

        click(feedback, R.id.btn_submit);
        waitToast("提交成功");
        assertTrue(feedback.isFinishing());
        // The backend appends suggestions, so the newest is the last entry of the table.
        JSONObject sent = (JSONObject) stored("suggests").get(stored("suggests").size() - 1);
        assertEquals("希望增加导出功能", sent.getString("content"));
        assertEquals(5, sent.getJSONArray("img").size());
    }

    @Test
    public void feedbackWithoutTextIsRefused() throws Exception {
        login();
        FeedbackActivity feedback = start(FeedbackActivity.class);
        click(feedback, R.id.btn_submit);
        // The empty-text refusal is awaited with waitToast rather than read at once.
        waitToast("请输入反馈内容");
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void faqListsGroupsTogglesShowsDetailAndDialsServiceNumber() throws Exception {
        login();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_faq);
        Activity faq = followStarted(setting);
        assertTrue(faq instanceof FAQActivity);
        ListView list = faq.findViewById(R.id.common_list_view);
        // The load starts only when the pull-down refresh animation has run, so the looper must
        // advance before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pull-down animation starts the load
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // getView with a null convertView builds a fresh row, so it reflects the adapter's state
        // rather than a reused view.
        View group = list.getAdapter().getView(0, null, list);
        GridView grid = group.findViewById(R.id.faq_grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        group.findViewById(R.id.top_view).performClick();
        // A second fresh row for group 0 shows the grid gone, so the expanded flag lives in the
        // adapter's data and not in the first view.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.faq_grid_view).getVisibility());

        // Clicks the grid item at position 1 with id 1; the detail dialog then shows that question
        // and the service number.
        grid.performItemClick(null, 1, 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("如何修改登录账号？", ((TextView) detail.findViewById(R.id.faq_title_tv)).getText().toString());
        assertEquals("400-800-1234", ((TextView) detail.findViewById(R.id.call_number_tv)).getText().toString());
        detail.findViewById(R.id.call_tv).performClick();
        // Tapping call opens a second confirm dialog. Its right button starts the dialer.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_right).performClick();
        Intent dial = peek(faq);
        // ACTION_DIAL only fills the dialer with the number; unlike ACTION_CALL it needs no call
        // permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }
}
