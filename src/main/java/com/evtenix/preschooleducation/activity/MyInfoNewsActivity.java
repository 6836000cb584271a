/*
 * Shows three news lists in tabs, one NewsListFragment per tab. Each fragment is created on the
 * first selection of its tab with a "type" argument, then shown or hidden rather than recreated.
 * The radio group drives the switching, and every switch first releases all Jzvd videos so
 * playback does not continue in a hidden list. Back presses, pause and resume are passed to Jzvd
 * so the video player reacts before the activity does.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import cn.jzvd.Jzvd;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.NewsListFragment;

public class MyInfoNewsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private AppCompatRadioButton newsRadioButton;

    private RadioGroup tabGroup;

    private NewsListFragment typeOneFragment;
    private NewsListFragment typeTwoFragment;
    private NewsListFragment typeThreeFragment;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress reports that the player handled the back press, the activity stays
        // open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_news_activity);

        setupTitle();
        initViews();
    }

    /**
     * 设置标题
     */
    private void setupTitle() {
        getHeadBar().setTitleText("我的资讯");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tabGroup = findViewById(R.id.tab_radio_group);

        newsRadioButton = findViewById(R.id.tab_tongzhi);
        AppCompatRadioButton radio_policy = findViewById(R.id.tab_zhengce);
        AppCompatRadioButton radio_photo = findViewById(R.id.tab_tupian);
        LinearLayout container = findViewById(R.id.fragment_container);

        tabGroup.setOnCheckedChangeListener(this);
        // Checked after the listener is attached, so the resulting onCheckedChanged call can
        // create and show the first list.
        newsRadioButton.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stops any video in the list being left before the switch.
        Jzvd.releaseAllVideos();
        // tab_tongzhi uses type 2, tab_zhengce type 1 and tab_tupian type 3; each fragment is kept
        // in its field for later switches.
        if (checkedId == R.id.tab_tongzhi) {
            if(typeTwoFragment == null) {
                typeTwoFragment = new NewsListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                typeTwoFragment.setArguments(bundle);
                // Added only while the field is null, so reselecting a tab reuses the same
                // fragment instead of adding another to fragment_container.
                addFragment(R.id.fragment_container, typeTwoFragment);
            }
            // The selected fragment is shown and the other two are hidden, so exactly one list is
            // visible in the shared container.
            showFragment(typeTwoFragment);
            hideFragment(typeOneFragment);
            hideFragment(typeThreeFragment);
        } else if (checkedId == R.id.tab_zhengce) {
            hideFragment(typeTwoFragment);
            if (typeOneFragment == null) {
                typeOneFragment = new NewsListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                typeOneFragment.setArguments(bundle);
                addFragment(R.id.fragment_container, typeOneFragment);
            }
            showFragment(typeOneFragment);
            hideFragment(typeThreeFragment);
        } else if (checkedId == R.id.tab_tupian) {
            hideFragment(typeTwoFragment);
            hideFragment(typeOneFragment);
            if(typeThreeFragment == null) {
                typeThreeFragment = new NewsListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                typeThreeFragment.setArguments(bundle);
                addFragment(R.id.fragment_container, typeThreeFragment);
            }
            showFragment(typeThreeFragment);
        }
    }


}
