/*
 * Main tab screen that holds four fragments in one container and switches between them through a
 * radio group. Each fragment is created and added the first time its tab is checked, and
 * afterwards only shown or hidden, so its state survives tab switches. When the activity is
 * recreated from saved state, the fragments the FragmentManager restored are picked up again
 * instead of being added twice. Each resume reloads the merchant profile and passes it to the home
 * and mine fragments, and the intent extra "fragmentType" can select a tab when a new intent
 * arrives.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.fragment.HomeFragment;
import com.evtenix.preschooleducation.fragment.MineFragment;
import com.evtenix.preschooleducation.fragment.NewsListFragment2;
import com.evtenix.preschooleducation.fragment.VerifyOrderFragment;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.PermissionUtil;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    //首页Fragment
    private HomeFragment homeFragment;
    //资讯Fragment
    private NewsListFragment2 newsFragment;
    //订单Fragment
    private VerifyOrderFragment orderFragment;
    //我的Fragment
    private MineFragment myFragment;
    //导航栏
    private RadioGroup tabGroup;
    public AppCompatRadioButton homeTab;
    public AppCompatRadioButton newsTab;
    public AppCompatRadioButton orderTab;
    public AppCompatRadioButton myTab;

    @Override
    protected boolean hasHeadBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // After recreation the FragmentManager already holds the old fragments; without reclaiming
        // them here, the tab handler would add new instances on top of them.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeFragment) {
                    homeFragment = (HomeFragment) fragment;
                } else if (fragment instanceof NewsListFragment2) {
                    newsFragment = (NewsListFragment2) fragment;
                } else if (fragment instanceof VerifyOrderFragment) {
                    orderFragment = (VerifyOrderFragment) fragment;
                } else if (fragment instanceof MineFragment) {
                    myFragment = (MineFragment) fragment;
                }
            }
        }
        initTabs();
    }

    /**
     * 刷新用户信息
     */
    private void loadUserInfo() {
        // A null body is ignored, and fragments that have not been created yet are skipped.
        JsonObjectCallback<UserInfoBean> callback = new JsonObjectCallback<UserInfoBean>(UserInfoBean.class) {
            @Override
            public void onSuccessParsed(UserInfoBean bean) {
                if (bean != null) {
                    BaseApplication.getInstance().setUserInfo(bean);
                    if (homeFragment != null) {
                        homeFragment.refreshUserInfo();
                    }
                    if (myFragment != null) {
                        myFragment.refreshUserInfo();
                    }
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestDone() {

            }
        };
        HttpUtil.get("/api.php/merchant", callback);
    }

    private void initTabs() {
        homeTab = (AppCompatRadioButton) findViewById(R.id.rdo_home);
        newsTab = (AppCompatRadioButton) findViewById(R.id.rdo_publish);
        orderTab = (AppCompatRadioButton) findViewById(R.id.rdo_order);
        myTab = (AppCompatRadioButton) findViewById(R.id.rdo_my);
        tabGroup = (RadioGroup) findViewById(R.id.rg_main_tab);
        // The listener is attached before the home tab is checked, so that setChecked call runs
        // onCheckedChanged and creates the home fragment.
        tabGroup.setOnCheckedChangeListener(this);
        homeTab.setChecked(true);

        // Asks for both storage and location under request code 100 if either one is missing.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    /**
     * Declares a focus callback; focus changes are passed directly to the home fragment below.
     */
    public interface WindowFocusListener {
        void onWindowFocusChanged(boolean hasWindowFocus);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (homeFragment != null) {
            homeFragment.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent. A missing or unknown fragmentType
        // leaves the tab unchanged, and checking a tab that is already checked fires no change
        // callback.
        setIntent(intent);
        if (intent != null) {
            String fragmentType = intent.getStringExtra("fragmentType");
            RadioButton rb;
            if (TextUtils.equals("home", fragmentType)) {
                rb = homeTab;
            } else if (TextUtils.equals("news", fragmentType)) {
                rb = newsTab;
            } else if (TextUtils.equals("order", fragmentType)) {
                rb = orderTab;
            } else if (TextUtils.equals("my", fragmentType)) {
                rb = myTab;
            } else {
                return;
            }
            rb.setChecked(true);
        }
    }

    /**
     * Each branch hides the other tabs' fragments. The first three branches also reach the final
     * hideFragment for the mine tab, while the mine branch returns early because it has just shown
     * that fragment. An unknown id changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rdo_home) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                addFragment(R.id.fmy_parent, homeFragment);
            }
            showFragment(homeFragment);
            hideFragment(newsFragment);
            hideFragment(orderFragment);
        } else if (checkedId == R.id.rdo_publish) {
            hideFragment(homeFragment);
            if (newsFragment == null) {
                newsFragment = new NewsListFragment2();
                addFragment(R.id.fmy_parent, newsFragment);
            }
            showFragment(newsFragment);
            hideFragment(orderFragment);
        } else if (checkedId == R.id.rdo_order) {
            hideFragment(homeFragment);
            hideFragment(newsFragment);
            if (orderFragment == null) {
                orderFragment = new VerifyOrderFragment();
                addFragment(R.id.fmy_parent, orderFragment);
            }
            showFragment(orderFragment);
        } else if (checkedId == R.id.rdo_my) {
            hideFragment(homeFragment);
            hideFragment(newsFragment);
            hideFragment(orderFragment);
            if (myFragment == null) {
                myFragment = new MineFragment();
                addFragment(R.id.fmy_parent, myFragment);
            }
            showFragment(myFragment);
            return;
        } else {
            return;
        }
        hideFragment(myFragment);
    }

    /**
     * 屏蔽物理返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the fragments
            // and the session stay in place.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so returning from another screen refreshes
        // the profile.
        loadUserInfo();
    }

    /**
     * 屏蔽侧滑返回
     */
    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
