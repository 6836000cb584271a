/*
 * Builds the home screen inside MainActivity. On every resume it loads today's statistics, a
 * flipping strip of notices and the cached user's name and type. Taps on the entries open other
 * activities, and the scan entries open a QR scanner whose result leads to user verification,
 * order verification or scan login. Below the header, tab labels swap two child fragments,
 * OrderListFragment2 and InfoShareFragment. One pull-to-refresh layout serves both: refresh and
 * load-more go to whichever child is visible, and resetRefreshState copies that child's last-page
 * flag back. A scroll listener shows the sticky tab bar once the scroll passes a threshold
 * measured from the layout.
 */
package com.evtenix.preschooleducation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.DistributionManagerActivity;
import com.evtenix.preschooleducation.activity.EvaluateActivity;
import com.evtenix.preschooleducation.activity.GroupBookOrderActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.NoticeActivity;
import com.evtenix.preschooleducation.activity.OrderSearchActivity;
import com.evtenix.preschooleducation.activity.PromotionMonitoringActivity;
import com.evtenix.preschooleducation.activity.QrCodeScanActivity;
import com.evtenix.preschooleducation.activity.RichTextActivity;
import com.evtenix.preschooleducation.activity.ServiceManagerActivity;
import com.evtenix.preschooleducation.activity.SettingActivity;
import com.evtenix.preschooleducation.activity.ShowEditorActivity;
import com.evtenix.preschooleducation.activity.TeacherMienActivity;
import com.evtenix.preschooleducation.activity.TradeDataActivity;
import com.evtenix.preschooleducation.activity.VerificationOrderResultActivity;
import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.HomeNoticeBean;
import com.evtenix.preschooleducation.bean.OrderNoBean;
import com.evtenix.preschooleducation.bean.PayStatisticBean;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.VerticalScrollView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MainActivity.WindowFocusListener so the activity can report focus changes; each gain
 * of focus re-measures the sticky-bar threshold.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, MainActivity.WindowFocusListener {

    /**
     * Set in onAttach, which runs before onViewCreated, so it is ready when initViews uses it as
     * the context for views, intents, permission requests and login.
     */
    private MainActivity mainActivity;
    private TextView nameView, natureView;
    private TextView orderSearchView, writeOffView, scanView, settingView;
    private TextView totalPriceView, totalNumberView, visitsTotalView, visitsTodayView, todayOrdersView, commentCountView;
    private LinearLayout noticeContainer;
    private ViewFlipper noticeFlipper;
    private TextView groupBookEntry, serviceManagerEntry, distributionEntry, promotionEntry;
    private TextView showEditorView, teacherMienView, evaluateView, noticeView;
    private LinearLayout tradeDataEntry;

    private VerticalScrollView scrollView;

    /**
     * Kept in a field, so it survives a recreated view. Both initViews and the tab click create it
     * only when it is null.
     */
    private OrderListFragment2 tradeFragment;

    /**
     * Created only on the first switch to the second tab; until then it stays null.
     */
    private InfoShareFragment infoShareFragment;

    /**
     * Two title/subtitle pairs. onClick updates them identically, so their selection, size and
     * bold state always match each other.
     */
    private TextView tabOrdersTitle, tabOrdersSubtitle, tabInfoTitle, tabInfoSubtitle;

    private LinearLayout stickyTabBar;

    private LinearLayout sectionHeader;

    private LinearLayout topSection;

    /**
     * Top of topSection within the scrolled content. It is written by the global-layout listener
     * and by onWindowFocusChanged.
     */
    private int scrollThreshold;

    /**
     * Subtracted from scrollThreshold so the sticky bar appears earlier. The global-layout
     * listener stores sectionHeader's top, while onWindowFocusChanged stores its height.
     */
    private int stickyOffset;

    /**
     * Tells resetRefreshState whose isLastPage flag applies; it is set every time a child fragment
     * is shown.
     */
    private Fragment currentFragment;

    /**
     * Public so InfoShareFragment can finish refresh and load-more animations and read the
     * layout's state.
     */
    public RefreshLayout refreshLayout;

    /**
     * Requests one page of notices; only the success callback does any work.
     */
    private void loadNotices(int page) {
        HttpUtil.get("/api.php/notice/" + page, new JsonListCallback<HomeNoticeBean>(HomeNoticeBean.class) {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestDone() {
            }

            @Override
            public void onSuccessParsed(List<HomeNoticeBean> list) {
                // An empty result hides the whole notice strip instead of leaving an empty
                // flipper.
                if (list.isEmpty()) {
                    noticeContainer.setVisibility(View.GONE);
                } else {
                    noticeContainer.setVisibility(View.VISIBLE);
                    // onResume calls this on every visit, so the old children are cleared first;
                    // without this the notices would pile up.
                    noticeFlipper.removeAllViews();
                    for (HomeNoticeBean notice : list) {
                        TextView textView = new TextView(mainActivity);
                        textView.setText(notice.title);
                        textView.setTextColor(Color.parseColor("#323A5A"));
                        textView.setTextSize(13);
                        // Each listener captures its own notice. A null content is sent as "" so
                        // RichTextActivity always receives a string extra.
                        textView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mainActivity, RichTextActivity.class);
                                intent.putExtra("title", notice.title);
                                intent.putExtra("richText", notice.content == null ? "" : notice.content);
                                startActivitySafely(intent);
                            }
                        });
                        noticeFlipper.addView(textView);
                    }
                }
            }
        });
    }

    /**
     * Sends today's date as year-month-day in the query string, using the device's default time
     * zone and locale, and fills the six counters.
     */
    private void loadStatistics() {
        Date date = new Date(System.currentTimeMillis());
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        String datestr = simpleDateFormat.format(date);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("date", datestr);
        HttpUtil.get("/api.php/statistic?date=" + datestr, new JsonObjectCallback<PayStatisticBean>(PayStatisticBean.class) {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestDone() {
            }

            @Override
            public void onSuccessParsed(PayStatisticBean bean) {
                // A null bean leaves the counters showing their previous values.
                if (bean != null) {
                    totalPriceView.setText(bean.total.total_price);
                    // Appending "" turns the number into a String, so setText shows the digits
                    // instead of looking the int up as a resource id.
                    totalNumberView.setText(bean.total.total_number + "");
                    visitsTotalView.setText(bean.visits.total_number);
                    visitsTodayView.setText(bean.visits.today_number);
                    todayOrdersView.setText(bean.today.total_number + "");
                    commentCountView.setText(bean.comment.total_number + "");
                }
            }
        });
    }

    /**
     * Called from onViewCreated. It binds views and click listeners, sets up the refresh layout,
     * attaches the orders child and registers the scroll and layout listeners.
     */
    private void initViews(View view) {
        nameView = view.findViewById(R.id.text_name);
        natureView = view.findViewById(R.id.text_nature);

        orderSearchView = view.findViewById(R.id.text_order);
        writeOffView = view.findViewById(R.id.text_write_off);
        scanView = view.findViewById(R.id.text_scan);
        settingView = view.findViewById(R.id.text_setting);

        scrollView = view.findViewById(R.id.scroll_content);

        sectionHeader = view.findViewById(R.id.ll_section);
        tradeDataEntry = view.findViewById(R.id.ll_trade);
        totalPriceView = view.findViewById(R.id.text_total_amount);
        totalNumberView = view.findViewById(R.id.text_total_order);
        visitsTotalView = view.findViewById(R.id.text_visit);
        visitsTodayView = view.findViewById(R.id.text_today_visit);
        todayOrdersView = view.findViewById(R.id.text_today_order);
        commentCountView = view.findViewById(R.id.text_total_comment);

        noticeContainer = view.findViewById(R.id.ll_notice);
        noticeFlipper = view.findViewById(R.id.flipper_notice);
        groupBookEntry = view.findViewById(R.id.text_group);
        serviceManagerEntry = view.findViewById(R.id.text_service_manager);
        distributionEntry = view.findViewById(R.id.text_distribution);
        promotionEntry = view.findViewById(R.id.text_monitor);
        showEditorView = view.findViewById(R.id.text_performance);
        teacherMienView = view.findViewById(R.id.text_teacher);
        evaluateView = view.findViewById(R.id.text_evaluate);
        noticeView = view.findViewById(R.id.text_notice);

        topSection = view.findViewById(R.id.ll_top);
        tabOrdersTitle = view.findViewById(R.id.text_trade);
        tabOrdersSubtitle = view.findViewById(R.id.text_trade_sub);
        stickyTabBar = view.findViewById(R.id.ll_sticky_tab);
        tabInfoTitle = view.findViewById(R.id.text_info);
        tabInfoSubtitle = view.findViewById(R.id.text_info_sub);

        orderSearchView.setOnClickListener(this);
        writeOffView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        showEditorView.setOnClickListener(this);
        teacherMienView.setOnClickListener(this);
        evaluateView.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        tradeDataEntry.setOnClickListener(this);
        groupBookEntry.setOnClickListener(this);
        serviceManagerEntry.setOnClickListener(this);
        distributionEntry.setOnClickListener(this);
        promotionEntry.setOnClickListener(this);

        tabOrdersTitle.setOnClickListener(this);
        tabOrdersSubtitle.setOnClickListener(this);
        tabInfoTitle.setOnClickListener(this);
        tabInfoSubtitle.setOnClickListener(this);

        // The starting state matches the orders tab: both titles selected, both subtitles not.
        tabOrdersTitle.setSelected(true);
        tabInfoTitle.setSelected(true);
        tabOrdersSubtitle.setSelected(false);
        tabInfoSubtitle.setSelected(false);

        // 设置下拉刷新
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_primary, R.color.color_input_bg);
        refreshLayout.setRefreshHeader(new MaterialHeader(mainActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mainActivity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        // A refresh reloads the first page of the visible child only. The isVisible checks skip a
        // null or hidden one, so the other tab keeps its data.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (tradeFragment != null && tradeFragment.isVisible())
                    tradeFragment.loadOrders(1, 10);
                if (infoShareFragment != null && infoShareFragment.isVisible())
                    infoShareFragment.loadPage(1);
            }
        });
        // Load-more passes the child's own page field. Each child advances that field after a
        // non-empty page, so the next page is requested.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (tradeFragment != null && tradeFragment.isVisible())
                    tradeFragment.loadOrders(tradeFragment.page, 10);
                if (infoShareFragment != null && infoShareFragment.isVisible())
                    infoShareFragment.loadPage(infoShareFragment.page);
            }
        });

        // Only a newly created orders fragment triggers autoRefresh, which fires the onRefresh
        // listener above and loads page 1.
        if (tradeFragment == null) {
            tradeFragment = new OrderListFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 10);
            tradeFragment.setArguments(bundle);
            addFragment(R.id.fl_container, tradeFragment);
            refreshLayout.autoRefresh();
        }
        // Runs even when the fragment is reused, so a recreated view shows the orders tab again.
        showFragment(tradeFragment);
        currentFragment = tradeFragment;

        // 监听纵向滚动
        scrollView.setOnScrollListener(new VerticalScrollView.OnScrollPositionListener() {
            @Override
            public void onScrolled(int scrollY) {
                // Example: topSection top 600 and stickyOffset 200 make the bar visible from
                // scrollY 400 onward and hidden below 400.
                if (scrollY >= scrollThreshold - stickyOffset) {
                    stickyTabBar.setVisibility(View.VISIBLE);
                } else if (scrollY > scrollThreshold) {
                    return;
                } else {
                    stickyTabBar.setVisibility(View.GONE);
                }
            }
        });

        // 测量位置
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after every layout pass, so the threshold follows the content as the child
                // lists grow.
                scrollThreshold = topSection.getTop();
                stickyOffset = sectionHeader.getTop();
            }
        });

    }

    /**
     * Posts the scanned sign while a progress indicator is shown. On success only a toast appears
     * and the returned data is not read.
     */
    private void scanLogin(String sign) {
        Map<String, Object> params = new HashMap<>();
        params.put("sign", sign);
        HttpUtil.postMap("/api.php/scanLogin", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("登陆成功");
            }
        });
    }

    private void startScan() {
        // Request code 129 is the one onActivityResult checks for a scan result.
        startActivityForResultSafely(new Intent(mainActivity, QrCodeScanActivity.class), 129);
    }

    /**
     * Substitutes the id into the path; for example, order_id "88" gives
     * /api.php/api/order/88/verify.
     */
    private void verifyOrder(String order_id) {
        HttpUtil.put("/api.php/api/order/:id/verify".replace(":id", order_id), new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                // An empty response gives an empty list; otherwise the list holds the single
                // order_sn from the parsed response.
                ArrayList<String> orders = new ArrayList<>();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(data);
                    orders.add(jsonObject.getString("order_sn"));
                }
                Intent intent = new Intent(mainActivity, VerificationOrderResultActivity.class);
                intent.putExtra("orderId", order_id);
                intent.putExtra("order_sn", orders);
                startActivitySafely(intent);
            }
        });
    }

    /**
     * Posts the scanned user_id and opens the result screen with the returned order numbers.
     */
    private void verifyUser(String user_id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        HttpUtil.postMap("/api.php/api/order/user/verify", map, new JsonObjectCallback<OrderNoBean>(OrderNoBean.class) {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onSuccessParsed(OrderNoBean data) {
                Intent intent = new Intent(mainActivity, VerificationOrderResultActivity.class);
                // The cast lets the list go in as a Serializable extra. Unlike verifyOrder, no
                // orderId extra is set.
                intent.putExtra("order_sn", (Serializable) data.order_sn);
                startActivitySafely(intent);
            }
        });
    }

    /**
     * Copies the current child's isLastPage into the refresh layout, so the footer stops offering
     * more. It runs after every InfoShareFragment page and after each tab switch.
     */
    public void resetRefreshState() {
        if (currentFragment != null && currentFragment == tradeFragment) {
            refreshLayout.setNoMoreData(tradeFragment.isLastPage);
        }
        if (currentFragment != null && currentFragment == infoShareFragment) {
            refreshLayout.setNoMoreData(infoShareFragment.isLastPage);
        }
    }

    /**
     * Reads the user cached in BaseApplication; when it is missing, it starts login and leaves the
     * labels untouched.
     */
    public void refreshUserInfo() {
        UserInfoBean bean = BaseApplication.getInstance().getUserInfo();
        if (bean == null) {
            AppManager.startLogin(mainActivity, 1);
            return;
        }
        nameView.setText(bean.name);
        // Ids 1, 2 and 3 each set a fixed label; any other id leaves the previous text.
        if (bean.nature_type_id == 1) {
            natureView.setText("机构");
        } else if (bean.nature_type_id == 2) {
            natureView.setText("园所");
        } else if (bean.nature_type_id == 3) {
            natureView.setText("个人");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Gives the home screen a transparent status bar with light icons.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init();
    }

    /**
     * Handles only a successful result with data for request code 129, the QR scanner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 129) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    AppLogger.debug("扫描结果===" + result);
                    // A raw substring check runs before parsing, so any text without "verify" is
                    // ignored without being parsed.
                    if (result != null && !TextUtils.isEmpty(result) && result.contains("verify")) {
                        try {
                            JSONObject jsonObject = JsonUtils.toJsonObject(result);
                            boolean verify = jsonObject.getBooleanValue("verify");
                            // Checks run in the order user_id, order_id, then sign, and each needs
                            // verify to be true. For example, {"verify":true,"user_id":"5"} leads
                            // to verifyUser("5"), while verify false does nothing.
                            if (verify && result.contains("user_id")) {
                                verifyUser(jsonObject.getString("user_id"));
                            } else if (verify && result.contains("order_id")) {
                                verifyOrder(jsonObject.getString("order_id"));
                            } else if (verify && result.contains("sign")) {
                                String sign = jsonObject.getString("sign");
                                if (!TextUtils.isEmpty(sign)) {
                                    scanLogin(sign);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException.
        mainActivity = (MainActivity) context;
    }

    /**
     * Most views pick an activity class that is started at the end. The scan entries and tab
     * labels handle themselves and return early.
     */
    @Override
    public void onClick(View v) {
        Class aClass;
        if (v == tradeDataEntry) {
            aClass = TradeDataActivity.class;
        } else if (v == groupBookEntry) {
            aClass = GroupBookOrderActivity.class;
        } else if (v == serviceManagerEntry) {
            aClass = ServiceManagerActivity.class;
        } else if (v == distributionEntry) {
            aClass = DistributionManagerActivity.class;
        } else if (v == promotionEntry) {
            aClass = PromotionMonitoringActivity.class;
        } else if (v == orderSearchView) {
            aClass = OrderSearchActivity.class;
        } else if (v == writeOffView) {
            // Nature type 2 is refused with a toast; other types go on to the camera permission
            // check.
            if (BaseApplication.getInstance().getUserInfo().nature_type_id == 2) {
                ToastUtil.showToast("仅限机构或个人使用核销订单");
                return;
            } else {
                // When this returns false, the scan is not started here;
                // onRequestPermissionsResult with the same code 100 starts it after the user
                // grants the permission.
                if (!PermissionUtil.requestPermission(mainActivity, Manifest.permission.CAMERA, 100, "请您授予拍照的权限 否则无法启动相机")) {
                    return;
                }
            }
            startScan();
            return;
        } else if (v == scanView) {
            if (!PermissionUtil.requestPermission(mainActivity, Manifest.permission.CAMERA, 100, "请您授予拍照的权限 否则无法启动相机")) {
                return;
            }
            startScan();
            return;
        } else if (v == settingView) {
            aClass = SettingActivity.class;
        } else if (v == showEditorView) {
            aClass = ShowEditorActivity.class;
        } else if (v == teacherMienView) {
            aClass = TeacherMienActivity.class;
        } else if (v == evaluateView) {
            aClass = EvaluateActivity.class;
        } else if (v == noticeView) {
            aClass = NoticeActivity.class;
        } else {
            // Either title selects the orders tab in both pairs, then hides the info child and
            // shows the orders child.
            if (v == tabOrdersTitle || v == tabInfoTitle) {
                tabOrdersTitle.setSelected(true);
                tabOrdersSubtitle.setSelected(false);
                tabOrdersTitle.setTextSize(16);
                tabOrdersSubtitle.setTextSize(14);
                tabOrdersTitle.getPaint().setFakeBoldText(true);
                tabOrdersSubtitle.getPaint().setFakeBoldText(false);
                tabInfoTitle.setSelected(true);
                tabInfoSubtitle.setSelected(false);
                tabInfoTitle.setTextSize(16);
                tabInfoSubtitle.setTextSize(14);
                tabInfoTitle.getPaint().setFakeBoldText(true);
                tabInfoSubtitle.getPaint().setFakeBoldText(false);
                hideFragment(infoShareFragment);
                if (tradeFragment == null) {
                    tradeFragment = new OrderListFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 10);
                    tradeFragment.setArguments(bundle);
                    addFragment(R.id.fl_container, tradeFragment);
                }
                showFragment(tradeFragment);
                currentFragment = tradeFragment;
            } else if (v == tabOrdersSubtitle || v == tabInfoSubtitle) {
                tabOrdersTitle.setSelected(false);
                tabOrdersSubtitle.setSelected(true);
                tabOrdersTitle.setTextSize(14);
                tabOrdersSubtitle.setTextSize(16);
                tabOrdersTitle.getPaint().setFakeBoldText(false);
                tabOrdersSubtitle.getPaint().setFakeBoldText(true);
                tabInfoTitle.setSelected(false);
                tabInfoSubtitle.setSelected(true);
                tabInfoTitle.setTextSize(14);
                tabInfoSubtitle.setTextSize(16);
                tabInfoTitle.getPaint().setFakeBoldText(false);
                tabInfoSubtitle.getPaint().setFakeBoldText(true);
                hideFragment(tradeFragment);
                // The first switch creates the child, scrolls to the top and calls autoRefresh,
                // which loads its page 1 through onRefresh.
                if (infoShareFragment == null) {
                    infoShareFragment = new InfoShareFragment();
                    addFragment(R.id.fl_container, infoShareFragment);
                    scrollView.smoothScrollTo(0, 0);
                    refreshLayout.autoRefresh();
                }
                showFragment(infoShareFragment);
                currentFragment = infoShareFragment;
                // 刷新下状态
            } else {
                return;
            }
            // After either switch, the refresh footer takes the newly shown child's last-page
            // flag.
            resetRefreshState();
            return;
        }
        startActivityOfClass(aClass);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && PermissionUtil.hasPermission(mainActivity, Manifest.permission.CAMERA)) {
                    startScan();
                } else {
                    ToastUtil.showToast("没有授予拍照权限 扫一扫无法启动");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadStatistics();
        loadNotices(1);
        refreshUserInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            scrollThreshold = topSection.getTop();
            stickyOffset = sectionHeader.getHeight();
        }
    }
}
