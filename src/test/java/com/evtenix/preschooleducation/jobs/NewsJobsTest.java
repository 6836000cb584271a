/*
 * Robolectric tests for the forum side: the publish tab of MainActivity, the post screen, image
 * and video details, my posts, the intention list and the visit manager, run against the
 * BackendServer. @Before grants permissions, mounts storage and creates the album folder. settle()
 * polls a condition while moving the main looper's clock 200 ms at a time, and re-sends a GPS fix
 * once gps() has run. The WeChat API is replaced with a recording proxy put into BaseApplication's
 * wxApi, and payment results come back by calling onResp on a started WXPayEntryActivity. The
 * remaining helpers lay out lists at a fixed size, read row texts, find dialogs and drive pickers.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.IntentionListActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MyInfoNewsActivity;
import com.evtenix.preschooleducation.activity.NewsInfoImageDetailActivity;
import com.evtenix.preschooleducation.activity.NewsInfoVideoDetailActivity;
import com.evtenix.preschooleducation.activity.PushNewsInfoActivity;
import com.evtenix.preschooleducation.activity.VoiceManagerActivity;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.customJzvd.JzvdStdTikTok;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.wxapi.WXPayEntryActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** News feed, posts, image and video details, my posts, intentions and visits. */
public class NewsJobsTest extends AppTestBase {

    /** The device: permissions given, storage mounted. */
    @Before
    public void device() {
        // Granted before any screen starts, because the screens check these permissions as they
        // open.
        shadowApp().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The poster-save tests count files in DCIM; list() on a folder that does not exist
        // returns null.
        album().mkdirs();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void newsTabFiltersByCategoryLabelAndSearchAndOpensDetails() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_publish);
        RecyclerView feed = main.findViewById(R.id.recycler_news);
        RecyclerView labels = main.findViewById(R.id.recycler_label);
        // The feed opens on the first category's first label with three posts; that category has
        // two labels.
        settle(() -> texts(feed, R.id.tv_title).equals(list("亲子律动操完整版", "宝宝感统训练示范", "0-3岁宝宝早期教育指南")));
        assertEquals(list("早期教育", "亲子互动"), texts(labels, R.id.tv_name));
        // Choosing a label with no posts empties the feed and shows the empty view's text.
        item(labels, 1);                                         // 亲子互动: nothing posted there
        settle(() -> texts(feed, R.id.tv_title).isEmpty() && "暂无数据哦~".equals(text(main, R.id.empty_view)));

        // Choosing category 2 swaps the labels and loads the posts of its first label.
        item(main.findViewById(R.id.recycler_category), 2);      // 机构风采, with its first label 课程展示
        settle(() -> texts(feed, R.id.tv_title).equals(list("小星星感统教室开放日")));
        assertEquals(list("课程展示", "师资介绍"), texts(labels, R.id.tv_name));
        item(feed, 0);
        // The started detail is read as "Class category/label/news", here category 3, label 31 and
        // news 4.
        assertEquals("NewsInfoImageDetailActivity 3/31/4", started(main));

        item(main.findViewById(R.id.recycler_category), 0);
        settle(() -> texts(feed, R.id.tv_title).size() == 3);    // its first label's posts, before searching
        // The search narrows the current label's three posts down to the one whose title matches.
        search(main.findViewById(R.id.edit_input), "感统");
        settle(() -> texts(feed, R.id.tv_title).equals(list("宝宝感统训练示范")));
        item(feed, 0);
        assertEquals("NewsInfoVideoDetailActivity 1/11/2", started(main));
    }

    @Test
    public void feedLoadsTwentyPostsAPageAndAppendsTheNext() throws Exception {
        login();
        // Twenty posts plus the three seeded ones under the same label make 23.
        for (int i = 1; i <= 20; i++) publish("课程花絮" + i);   // 23 posts under 育儿知识 / 早期教育
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_publish);
        RecyclerView feed = main.findViewById(R.id.recycler_news);
        // The first page holds 20 posts; load-more must append the remaining 3.
        settle(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 20);
        ((RefreshLayout) main.findViewById(R.id.refresh_layout)).autoLoadMore();   // pulled up at the end
        settle(() -> feed.getAdapter().getItemCount() == 23);
        // texts() only reads attached rows, so the list is scrolled to the last position before
        // the oldest seeded post is looked for.
        feed.scrollToPosition(22);
        settle(() -> texts(feed, R.id.tv_title).contains("0-3岁宝宝早期教育指南"));
    }

    @Test
    public void feedShowsOnlyTheChosenCategoryAndEndsAFailedPull() throws Exception {
        login();
        for (int i = 1; i <= 20; i++) publish("课程花絮" + i);
        // Category 2 gets an empty label list on the server.
        ShopJobsTest.stored(backend, "forumCategories", "id", 2).put("list", new JSONArray());   // 平台精选 has no labels
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_publish);
        RecyclerView feed = main.findViewById(R.id.recycler_news);
        RecyclerView categories = main.findViewById(R.id.recycler_category);
        RefreshLayout pull = main.findViewById(R.id.refresh_layout);
        settle(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 20);
        // the next page of 育儿知识 is still on its way (the stand-in held) when 机构风采 is chosen
        Field store = backend.getClass().getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(backend)) {
            pull.autoLoadMore();
            settle(() -> pull.getState() == RefreshState.Loading);
            item(categories, 2);
        }
        // Waits until the pull has ended and OkGo has no calls running, so the late page has
        // arrived before the feed is checked; the feed must show only category 2's post.
        settle(() -> pull.getState() == RefreshState.None
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        settle(() -> texts(feed, R.id.tv_title).equals(list("小星星感统教室开放日")));
        synchronized (store.get(backend)) {
            // a category without labels asks for no posts (not for those of the label chosen before)
            item(categories, 1);
            assertEquals("暂无数据哦~", text(main, R.id.empty_view));
        }

        backend.stop();
        // Offline: the first load fails and shows the failure text.
        MainActivity offline = start(MainActivity.class);
        click(offline, R.id.rdo_publish);
        settle(() -> "数据加载失败,请刷新重试!".equals(text(offline, R.id.empty_view)));
        RefreshLayout retry = offline.findViewById(R.id.refresh_layout);
        retry.autoRefresh();                                     // categories are asked for again, and fail again
        // autoRefresh leaves the None state at once, and the failing request must bring it back to
        // None.
        assertTrue(retry.getState() != RefreshState.None);
        settle(() -> retry.getState() == RefreshState.None);
    }

    @Test
    public void imagePostIsUploadedCreatedAndShownInTheFeed() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_publish);
        RecyclerView feed = main.findViewById(R.id.recycler_news);
        settle(() -> texts(feed, R.id.tv_title).size() == 3);
        // The post-image button sits in the floating menu, so the menu is opened first.
        click(main, R.id.fab_menu);
        click(main, R.id.fab_post_image);
        PushNewsInfoActivity push = (PushNewsInfoActivity) followStarted(main);
        type(push, R.id.av_edit_title, "周末亲子体验课开放");
        type(push, R.id.av_edit_content, "名额有限，欢迎预约。");
        chooseCategoryTagAndService(push);
        pickPicture(push);
        click(push, R.id.av_text_send);                          // uploads the picture, then posts
        settle(push::isFinishing);
        assertEquals("发布成功", lastToast());

        // The post screen's result is handed back to the feed for the intent it was started with,
        // and the feed reloads to four posts with the new one first.
        shadowOf(main).receiveResult(push.getIntent(), shadowOf(push).getResultCode(), null);
        settle(() -> texts(feed, R.id.tv_title).size() == 4);
        assertEquals("周末亲子体验课开放", texts(feed, R.id.tv_title).get(0));
    }

    @Test
    public void videoPostUploadsThePickedVideo() throws Exception {
        login();
        // The type extra 2 puts the post screen into video mode.
        PushNewsInfoActivity push = start(PushNewsInfoActivity.class,   // as the feed's video button starts it
                new Intent(RuntimeEnvironment.getApplication(), PushNewsInfoActivity.class).putExtra("type", 2));
        type(push, R.id.av_edit_title, "户外感统课堂实录");
        chooseCategoryTagAndService(push);
        click(push, R.id.av_thumb_video);
        Intent pick = shadowOf(push).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The resolver's cursor answers this URI with a file path. The file is a PNG named
        // clip.mp4, and only its path is read.
        Uri chosen = Uri.parse("content://gallery/video/7");    // the gallery app's answer
        shadowOf(push.getContentResolver()).setCursor(chosen, new PathCursor(picture("clip.mp4").path));
        shadowOf(push).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        click(push, R.id.av_text_send);
        settle(push::isFinishing);
        assertEquals("发布成功", lastToast());

        // The new video post is opened as news 6 under category 1, label 11.
        NewsInfoVideoDetailActivity detail = start(NewsInfoVideoDetailActivity.class,
                detailIntent(NewsInfoVideoDetailActivity.class, "1", "11", "6"));
        RecyclerView pages = detail.findViewById(R.id.recyclerView);
        settle(() -> pages.getChildCount() > 0);
        JzvdStdTikTok player = pages.getChildAt(0).findViewById(R.id.video_player);
        // The player's URL must point at the server's upload path: the local host, any port, then
        // a numbered folder and a file with an .mp4 extension.
        assertTrue(player.jzDataSource.getCurrentUrl().toString().matches("http://127.0.0.1:\\d+/upload/\\d+/\\w+\\.mp4"));
    }

    @Test
    public void imageDetailShowsThePostAndIntentionsMarksCallsAndShares() throws Exception {
        login();
        // The GPS fix must exist before the screen starts so that the people rows can show a
        // distance.
        gps();
        NewsInfoImageDetailActivity a = start(NewsInfoImageDetailActivity.class,
                detailIntent(NewsInfoImageDetailActivity.class, "3", "31", "4"));
        settle(() -> text(a, R.id.tv_title).length() > 0);
        assertEquals("小星星感统教室开放日 小星星早教中心 课程展示 共3人点赞", text(a, R.id.tv_title) + " "
                + text(a, R.id.tv_merchant_name) + " " + text(a, R.id.tv_tag) + " " + text(a, R.id.tv_likes));
        // The banner of this post holds one picture.
        assertEquals(1, ((com.zhpan.bannerview.BannerViewPager<?, ?>) a.findViewById(R.id.banner_view)).getList().size());
        ListView people = a.findViewById(R.id.list_view);
        settle(() -> people.getChildCount() == 3);
        // The distance text is a number followed by m or km.
        assertTrue(text(row(people, R.id.tv_merchant_name, "乐乐妈妈"), R.id.tv_distance).matches("据您 [0-9.]+ k?m"));
        row(people, R.id.tv_merchant_name, "乐乐妈妈").findViewById(R.id.tv_mark_intention).performClick();
        settle(() -> row(people, R.id.tv_merchant_name, "乐乐妈妈").findViewById(R.id.tv_already_set).isShown());
        View lele = row(people, R.id.tv_merchant_name, "乐乐妈妈");
        // Clicking a person's row opens the dialer on that person's phone number.
        people.performItemClick(lele, people.indexOfChild(lele), 0);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());

        // The share dialog's moments entry opens a poster dialog; saving it must write one file
        // into DCIM.
        click(a, R.id.tv_pay);                                   // "分享" of a free post
        tap(R.id.tv_wx_moments);
        settle(() -> dialogWith(R.id.tv_save) != null);          // the poster with its code
        tap(R.id.tv_save);
        settle(() -> "图片保存成功！".equals(lastToast()) && album().list().length == 1);
        // The recording proxy is installed only here, so it holds just the card sent next; the
        // card's path must carry id=4&type=3 and go to a chat.
        WeChat wx = wechat();
        click(a, R.id.tv_pay);
        tap(R.id.tv_wx_share_friend);                            // a mini-program card to a chat
        settle(() -> wx.sent(SendMessageToWX.Req.class) != null);
        SendMessageToWX.Req card = wx.sent(SendMessageToWX.Req.class);
        assertTrue(((WXMiniProgramObject) card.message.mediaObject).path.contains("id=4&type=3"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, card.scene);
    }

    @Test
    public void paidImagePostIsOrderedPaidAndUnlockedByThePayResult() throws Exception {
        login();
        NewsInfoImageDetailActivity a = start(NewsInfoImageDetailActivity.class,
                detailIntent(NewsInfoImageDetailActivity.class, "1", "11", "1"));
        settle(() -> text(a, R.id.tv_title).length() > 0);
        // An unpaid paid post shows the reward layout and hides the free one.
        assertTrue(a.findViewById(R.id.layout_reward).isShown() && !a.findViewById(R.id.layout_free).isShown());
        WeChat wx = wechat();
        click(a, R.id.tv_pay);
        assertEquals("该内容需付费观看及转发", text(dialogWith(R.id.tv_msg).getWindow().getDecorView(), R.id.tv_msg));
        tap(R.id.tv_add_child);                                  // 立即付费: an order, then WeChat Pay
        settle(() -> wx.sent(PayReq.class) != null);
        assertEquals("NewsInfoImagePay", wx.sent(PayReq.class).extData);
        // Error code -2 stands for a cancelled payment; a reopened screen stays locked because the
        // server has no paid order.
        wechatPays("NewsInfoImagePay", -2, "支付取消");           // cancelled in WeChat
        NewsInfoImageDetailActivity reopened = start(NewsInfoImageDetailActivity.class,
                detailIntent(NewsInfoImageDetailActivity.class, "1", "11", "1"));
        settle(() -> text(reopened, R.id.tv_title).length() > 0);
        assertTrue(reopened.findViewById(R.id.layout_reward).isShown() && !reopened.findViewById(R.id.layout_free).isShown());

        // A fresh recorder, so the check waits for this second PayReq rather than the first one.
        WeChat payAgain = wechat();
        click(a, R.id.tv_pay);
        tap(R.id.tv_add_child);
        settle(() -> payAgain.sent(PayReq.class) != null);
        // The forum order created for post 1 is marked paid on the server before the success
        // result arrives.
        paid(ShopJobsTest.stored(backend, "forumOrders", "forum_id", 1).get("id"), "forum");
        wechatPays("NewsInfoImagePay");
        // The success result unlocks the first screen in place, showing the paid content and
        // opening sharing.
        assertTrue(a.findViewById(R.id.layout_free).isShown() && !a.findViewById(R.id.layout_reward).isShown());
        assertEquals("付费内容：按月龄划分的30个家庭游戏清单。", text(a, R.id.tv_pay_content));
        click(a, R.id.tv_pay);
        assertTrue(dialogWith(R.id.tv_wx_moments) != null);     // paid: sharing is open

        // A new screen of the same post opens unlocked, because the server now reports the post as
        // paid.
        NewsInfoImageDetailActivity again = start(NewsInfoImageDetailActivity.class,
                detailIntent(NewsInfoImageDetailActivity.class, "1", "11", "1"));
        settle(() -> again.findViewById(R.id.layout_free).isShown());   // the server has it paid
    }

    @Test
    public void videoDetailPlaysSwipesSharesAndOpensIntentions() throws Exception {
        login();
        // Both seeded videos must be playable before the screen opens, so the player can start.
        playableVideos();
        NewsInfoVideoDetailActivity a = start(NewsInfoVideoDetailActivity.class,
                detailIntent(NewsInfoVideoDetailActivity.class, "1", "11", "2"));
        RecyclerView pages = a.findViewById(R.id.recyclerView);
        // The list holds two videos; the first page plays video1.
        settle(() -> pages.getAdapter().getItemCount() == 2 && pages.getChildCount() > 0);
        assertTrue(playing(pages).jzDataSource.getCurrentUrl().toString().endsWith("upload/seed/video1.mp4"));
        pages.smoothScrollToPosition(1);                         // swiped up to the next video
        // After the scroll only page 1 is attached, and it plays video2.
        settle(() -> pages.getChildCount() == 1 && pages.getChildAdapterPosition(pages.getChildAt(0)) == 1);
        assertTrue(playing(pages).jzDataSource.getCurrentUrl().toString().endsWith("upload/seed/video2.mp4"));

        pages.getChildAt(0).findViewById(R.id.pay_button).performClick();   // bought earlier: sharing
        tap(R.id.share_wx_friend_circle);
        settle(() -> dialogWith(R.id.poster_save_btn) != null);
        tap(R.id.poster_save_btn);
        settle(() -> "图片保存成功！".equals(lastToast()) && album().list().length == 1);
        WeChat wx = wechat();
        pages.getChildAt(0).findViewById(R.id.pay_button).performClick();
        tap(R.id.share_wx_friend);
        settle(() -> wx.sent(SendMessageToWX.Req.class) != null);
        assertTrue(((WXMiniProgramObject) wx.sent(SendMessageToWX.Req.class).message.mediaObject).path.contains("id=3&type=3"));

        pages.getChildAt(0).findViewById(R.id.intention_button).performClick();
        // getShortClassName may keep a package part, which the regex strips down to the simple
        // name.
        assertEquals("IntentionListActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
    }

    @Test
    public void paidVideoStopsAfterItsPreviewAndThePayResultUnlocksIt() throws Exception {
        // This account has not bought video 3, so playback stops after the preview and the pay
        // dialog opens.
        loginAs("yuansuo01");                                    // has not bought the paid video
        playableVideos();
        NewsInfoVideoDetailActivity a = start(NewsInfoVideoDetailActivity.class,
                detailIntent(NewsInfoVideoDetailActivity.class, "1", "11", "3"));
        RecyclerView pages = a.findViewById(R.id.recyclerView);
        settle(() -> pages.getChildCount() > 0);
        JzvdStdTikTok player = playing(pages);
        WeChat wx = wechat();
        // Each settle round moves the clock 200 ms, so the 10-second preview elapses within about
        // fifty rounds.
        settle(() -> dialogWith(R.id.common_dialog_confirm) != null);
        assertEquals(6, player.state);                           // paused at the end of the preview
        // The position shows the preview ran for at least 10000 ms before it stopped.
        assertTrue(player.getCurrentPositionWhenPlaying() >= 10000);
        tap(R.id.common_dialog_confirm);                         // 立即付费
        settle(() -> wx.sent(PayReq.class) != null);
        assertEquals("NewsInfoVideoPay", wx.sent(PayReq.class).extData);
        wechatPays("NewsInfoVideoPay");
        // Paying restarts the same player instance, and five more seconds of clock must carry it
        // past 10000 ms.
        assertTrue(player == playing(pages));                    // started again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, player.state);                           // and plays on past the preview
        assertTrue(player.getCurrentPositionWhenPlaying() > 10000);
    }

    @Test
    public void myPostsListsTheThreeKindsAndOpensTheirDetails() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_my);
        click(main, R.id.myInfoNews);
        MyInfoNewsActivity mine = (MyInfoNewsActivity) followStarted(main);
        // shown() reads the list in the visible tab: first the user's own posts, then bought paid
        // posts, then free posts taken.
        settle(() -> texts(shown(mine, R.id.recyclerView), R.id.title).equals(list("小星星感统教室开放日")));
        item(shown(mine, R.id.recyclerView), 0);
        assertEquals("NewsInfoImageDetailActivity 3/31/4", started(mine));

        click(mine, R.id.tab_zhengce);                           // paid posts bought
        settle(() -> texts(shown(mine, R.id.recyclerView), R.id.title).equals(list("亲子律动操完整版")));
        assertEquals(list("付费"), texts(shown(mine, R.id.recyclerView), R.id.price));
        item(shown(mine, R.id.recyclerView), 0);
        assertEquals("NewsInfoVideoDetailActivity 1/11/3", started(mine));

        click(mine, R.id.tab_tupian);                            // free posts taken
        settle(() -> texts(shown(mine, R.id.recyclerView), R.id.title).equals(list("学前教育新政策解读")));
    }

    @Test
    public void intentionsListOwnPostsAndPeopleWithDistanceMarkAndCall() throws Exception {
        login();
        gps();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_my);
        click(main, R.id.intentionList);
        IntentionListActivity a = (IntentionListActivity) followStarted(main);
        ListView posts = a.findViewById(R.id.lv_listView);
        settle(() -> texts(posts, R.id.tr_iop_title).equals(list("小星星感统教室开放日")));
        // The hint shows while people on the post are still unmarked.
        assertTrue(posts.getChildAt(0).findViewById(R.id.tr_iop_mark_hint).isShown());   // 2 not marked yet
        posts.getChildAt(0).findViewById(R.id.ll_iop_title_layout).performClick();
        // Tapping the title row opens the post and lists its three interested people.
        settle(() -> people(posts).getChildCount() == 3);
        assertTrue(text(row(people(posts), R.id.tr_ioi_name, "乐乐妈妈"), R.id.tr_ioi_distance).matches("据您 [0-9.]+ k?m"));

        for (String name : new String[]{"乐乐妈妈", "新来的妈妈"}) {
            row(people(posts), R.id.tr_ioi_name, name).findViewById(R.id.tr_ioi_mark).performClick();
            settle(() -> row(people(posts), R.id.tr_ioi_name, name).findViewById(R.id.tr_ioi_marked).isShown());
        }
        // With both unmarked people marked, the hint hides.
        assertTrue(!posts.getChildAt(0).findViewById(R.id.tr_iop_mark_hint).isShown());
        View newcomer = row(people(posts), R.id.tr_ioi_name, "新来的妈妈");
        people(posts).performItemClick(newcomer, people(posts).indexOfChild(newcomer), 0);
        assertEquals("tel:13900000007", shadowOf(a).getNextStartedActivity().getData().toString());

        // A new screen also hides the hint, so the marks were saved on the server.
        ListView again = start(IntentionListActivity.class).findViewById(R.id.lv_listView);   // marks were stored
        settle(() -> again.getChildCount() == 1);
        assertTrue(!again.getChildAt(0).findViewById(R.id.tr_iop_mark_hint).isShown());
    }

    @Test
    public void visitsSearchCallAndAReplyMovesTheMessageToHistory() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_my);
        click(main, R.id.voiceManager);
        VoiceManagerActivity a = (VoiceManagerActivity) followStarted(main);
        ListView pending = a.findViewById(R.id.list);
        // Two pending visits; the search then keeps only the name that matches.
        settle(() -> texts(pending, R.id.name).equals(list("新来的妈妈", "果果妈")));
        search(a.findViewById(R.id.search_edit), "果果");
        settle(() -> texts(pending, R.id.name).equals(list("果果妈")));
        pending.getChildAt(0).findViewById(R.id.call).performClick();
        assertEquals("tel:13900000004", shadowOf(a).getNextStartedActivity().getData().toString());

        // Confirming a reply must empty the pending list and close the dialog. The history tab
        // then lists the replied visit first, with its reply text.
        pending.getChildAt(0).findViewById(R.id.reply).performClick();
        Dialog reply = dialogWith(R.id.confirm);
        ((EditText) reply.findViewById(R.id.edit)).setText("已回电，周六来体验。");
        tap(R.id.confirm);
        settle(() -> texts(pending, R.id.name).isEmpty() && !reply.isShowing());
        click(a, R.id.historyTab);
        ListView history = shown(a, R.id.list);
        settle(() -> texts(history, R.id.name).equals(list("果果妈", "豆豆爸爸")));
        assertEquals("已回电，周六来体验。", text(history.getChildAt(0), R.id.content));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void postIsRefusedUntilEveryPartIsGiven() throws Exception {
        login();
        PushNewsInfoActivity push = start(PushNewsInfoActivity.class);
        // Each click of send shows the first missing part. The order is title, category, label
        // (and the label picker refuses until a category is chosen), picture and description.
        click(push, R.id.av_text_send);
        assertEquals("请输入标题", lastToast());
        type(push, R.id.av_edit_title, "标题");
        click(push, R.id.av_text_send);
        assertEquals("请选择分类", lastToast());
        click(push, R.id.av_edit_label);
        assertEquals("请先选择分类", lastToast());
        pick(push, R.id.av_edit_category);
        click(push, R.id.av_edit_label);
        settle(() -> push.findViewById(R.id.av_layout_tag_picker).isShown());
        click(push, R.id.av_text_sure);
        assertEquals("请先选择标签", lastToast());
        click(push, R.id.av_text_cancel);
        click(push, R.id.av_text_send);
        assertEquals("请选择标签", lastToast());
        chooseCategoryTagAndService(push);
        click(push, R.id.av_text_send);
        assertEquals("请选择图片", lastToast());
        pickPicture(push);
        click(push, R.id.av_text_send);
        assertEquals("请输入描述信息", lastToast());

        // A video post with everything but a video asks for the video; neither screen finishes.
        PushNewsInfoActivity video = start(PushNewsInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushNewsInfoActivity.class).putExtra("type", 2));
        type(video, R.id.av_edit_title, "标题");
        chooseCategoryTagAndService(video);
        click(video, R.id.av_text_send);
        assertEquals("请选择视频", lastToast());
        assertTrue(!push.isFinishing() && !video.isFinishing());
    }

    @Test
    public void emptyReplyIsRefusedAndServerErrorsAreShown() throws Exception {
        login();
        ListView pending = start(VoiceManagerActivity.class).findViewById(R.id.list);
        settle(() -> pending.getChildCount() == 2);
        pending.getChildAt(0).findViewById(R.id.reply).performClick();
        // Three spaces count as empty: the toast appears, and the dialog and both rows stay.
        Dialog reply = dialogWith(R.id.confirm);
        ((EditText) reply.findViewById(R.id.edit)).setText("   ");
        tap(R.id.confirm);
        assertEquals("请填写内容", lastToast());
        assertTrue(reply.isShowing() && pending.getChildCount() == 2);

        // News 99 is not on the server, so its message is toasted and both the paid and free
        // layouts stay hidden.
        NewsInfoImageDetailActivity gone = start(NewsInfoImageDetailActivity.class,
                detailIntent(NewsInfoImageDetailActivity.class, "1", "11", "99"));
        settle(() -> "内容不存在".equals(lastToast()));
        assertTrue(!gone.findViewById(R.id.layout_free).isShown() && !gone.findViewById(R.id.layout_reward).isShown());
    }

    // ---------------------------------------------------------------- helpers

    private Location fix;

    /** Like waitFor, but the clock runs too (refresh animations, location, the player), and GPS keeps reporting. */
    private void settle(Callable<Boolean> condition) throws Exception {
        // Twenty seconds of wall time. Each round moves the looper clock 200 ms and sleeps 20 ms,
        // so network threads can deliver, and re-sends the GPS fix with fresh timestamps when one
        // is set.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            if (fix != null) gps();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** A post as the post screen sends it (without pictures). */
    private void publish(String title) throws Exception {
        // The same fields the post screen sends for category 1, label 11 and service 1, with no
        // pictures or video.
        HashMap<String, Object> map = new HashMap<>();
        map.put("forum_category_pid", "1");
        map.put("forum_category_id", "11");
        map.put("type", 1);
        map.put("title", title);
        map.put("content", title);
        map.put("service_id", "1");
        map.put("img", new ArrayList<String>());
        map.put("video", "");
        // A one-element array, so the anonymous callback can set the flag; only onRequestDone sets
        // it, and the reply body is ignored.
        final boolean[] done = new boolean[1];
        HttpUtil.postMap("/api.php/api/forum", map, new NetCallback() {
            @Override public void onRequestStart() { }
            @Override public void onRequestDone() { done[0] = true; }
            @Override public void handleData(String data) { }
        });
        waitFor(() -> done[0]);
    }

    /** A GPS fix near the seeded customers, as the device's location service reports it. */
    private void gps() {
        // Enables the GPS provider and delivers a fix at 39.91, 116.40 with 5 m accuracy. Both
        // timestamps come from the current clocks, and the fix is kept for settle to repeat.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /** The device's media player opens the seeded videos (60 s each) and renders their frames. */
    private void playableVideos() {
        for (String key : new String[]{"upload/seed/video1.mp4", "upload/seed/video2.mp4"}) {
            // A 60-second duration and no preparation delay; info 3 is sent 1 ms in, as the
            // comment beside it notes.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            info.scheduleInfoAtOffset(1, 3, 0);                  // MEDIA_INFO_VIDEO_RENDERING_START
            // The data source is the CDN address plus the key, the same URL the player opens.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getCdnUrl() + key, (Map<String, String>) null), info);
        }
    }

    /** The shown page's player, once the screen gave it a surface and it plays. */
    private JzvdStdTikTok playing(RecyclerView pages) throws Exception {
        // No real surface exists, so one 720×1232 SurfaceTexture is handed to the player's
        // listener once its textureView exists; the helper then waits for state 5 before
        // returning.
        JzvdStdTikTok player = pages.getChildAt(0).findViewById(R.id.video_player);
        settle(() -> player.textureView != null);
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1232);
        settle(() -> player.state == 5);
        return player;
    }

    /** Stands in for the WeChat app the SDK talks to: keeps what the app sends it. */
    private static class WeChat implements InvocationHandler {
        /**
         * Copy-on-write, so sent() can iterate while requests are added without a
         * ConcurrentModificationException.
         */
        final List<Object> requests = new CopyOnWriteArrayList<>();

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            if (m.getName().equals("sendReq")) requests.add(args[0]);
            // Methods returning boolean get true, int methods get 0, and every other method gets
            // null.
            return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null;
        }

        <T> T sent(Class<T> type) {
            // Returns the first recorded request of that type, in the order it was sent.
            for (Object o : requests) if (type.isInstance(o)) return type.cast(o);
            return null;
        }
    }

    private WeChat wechat() throws Exception {
        WeChat wx = new WeChat();
        // Each call installs a new recorder in wxApi, so requests sent before it are not seen.
        Field api = BaseApplication.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        api.set(app, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class}, wx));
        return wx;
    }

    /** WeChat hands the payment's result to the app's WXPayEntryActivity. */
    private static void wechatPays(String extData) throws Exception {
        wechatPays(extData, 0, "支付成功");
    }

    private static void wechatPays(String extData, int errCode, String toast) throws Exception {
        // errCode 0 is passed for success and -2 for a cancel; onResp is called directly, and the
        // toast it raises is checked.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        start(WXPayEntryActivity.class).onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, lastToast());
    }

    private void chooseCategoryTagAndService(PushNewsInfoActivity push) throws Exception {
        // The first row of each picker is confirmed: the category, then the first tag in the label
        // picker, then the service.
        pick(push, R.id.av_edit_category);                       // 育儿知识
        click(push, R.id.av_edit_label);
        settle(() -> push.findViewById(R.id.av_layout_tag_picker).isShown());
        AdapterView<?> tags = push.findViewById(R.id.gv_classfly_label);
        tags.performItemClick(tags.getChildAt(0), 0, 0);        // 早期教育
        click(push, R.id.av_text_sure);
        pick(push, R.id.av_edit_choose_class);                   // the first service on the shelf
        assertEquals("育儿知识 早期教育", text(push, R.id.av_edit_category) + " " + text(push, R.id.av_edit_label));
    }

    /** Opens the picker behind a field and confirms its first row. */
    private void pick(Activity a, int field) throws Exception {
        click(a, field);
        // The picker is added to the window's decor view; its confirm button is awaited and
        // clicked.
        settle(() -> a.getWindow().getDecorView().findViewById(R.id.tvPickerSure) != null);
        a.getWindow().getDecorView().findViewById(R.id.tvPickerSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the "add" cell and picks one picture in the image picker. */
    private static void pickPicture(PushNewsInfoActivity push) throws Exception {
        // The list is laid out so the "add" cell exists as its last child; the picker's result
        // code 1004 returns one ImageItem in extra_result_items.
        RecyclerView images = push.findViewById(R.id.rv_image_list);
        layout(images);
        images.getChildAt(images.getChildCount() - 1).performClick();
        Intent picker = shadowOf(push).getNextStartedActivity();
        shadowOf(push).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", list(picture("p.png"))));
    }

    private static ImageItem picture(String name) throws Exception {
        // A 4×4 PNG in the cache folder; only its path goes into the ImageItem.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = f.getAbsolutePath();
        return item;
    }

    /** The picked video's row as the gallery's provider answers it. */
    private static class PathCursor extends BaseCursor {
        /**
         * Every column index is 0 and every string is the path, so any query on the URI reads the
         * file path.
         */
        final String path;
        PathCursor(String path) { this.path = path; }
        @Override public boolean moveToFirst() { return true; }
        @Override public int getColumnIndex(String column) { return 0; }
        @Override public String getString(int column) { return path; }
        @Override public void close() { }
    }

    private static File album() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM");
    }

    private static Intent detailIntent(Class<?> cls, String category, String label, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("categoryId", category).putExtra("labelId", label).putExtra("newsId", id);
    }

    /** The detail the screen started: "Class category/label/news". */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails with a NullPointerException when nothing was started; the package part of the
        // class name is removed.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("categoryId")
                + "/" + i.getStringExtra("labelId") + "/" + i.getStringExtra("newsId");
    }

    /** The dialog on screen that holds the view, or null. */
    private static Dialog dialogWith(int id) {
        // Searches from the newest dialog back and skips dismissed ones, so the latest open dialog
        // holding the id wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    private static void tap(int id) {
        // Fails with a NullPointerException when no open dialog holds the id; idle then runs the
        // click's follow-up work.
        dialogWith(id).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(EditText box, String words) {
        // onEditorAction passes the search action to the box's editor-action listener, as the
        // keyboard's search key would.
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void item(RecyclerView rv, int position) {
        layout(rv);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, hence
        // the layout first.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View v) {
        // 720 px wide and up to 4000 px tall, so long lists attach many rows; rows beyond that
        // height stay unread.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static ArrayList<String> texts(ViewGroup list, int id) {
        ArrayList<String> out = new ArrayList<>();
        // Only attached children are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), id));
        return out;
    }

    /** A view of the tab (fragment) on screen. */
    private static <T extends View> T shown(FragmentActivity a, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The first fragment with a view that is not hidden, since the tabs are shown and
            // hidden rather than replaced.
            if (f.getView() != null && !f.isHidden()) return f.getView().findViewById(id);
        }
        throw new AssertionError("no tab shown");
    }

    /** The people interested in the first (opened) post of the intention list. */
    private static ListView people(ListView posts) {
        layout(posts);
        // The people list sits inside the first post row, so both lists are laid out before rows
        // are read.
        ListView people = posts.getChildAt(0).findViewById(R.id.lv_iop_intentions);
        layout(people);
        return people;
    }

    private static View row(ListView lv, int id, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Fails with the texts that were seen when no row holds the name.
            if (name.equals(text(lv.getChildAt(i), id))) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + texts(lv, id));
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // A mutable ArrayList; List.equals compares element by element, so it matches texts()
        // results.
        return new ArrayList<>(Arrays.asList(items));
    }
}
