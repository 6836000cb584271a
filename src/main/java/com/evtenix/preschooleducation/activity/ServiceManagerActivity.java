/*
 * Hosts two tabs, each a ServiceManagerFragment created on first selection with a "type" argument
 * (1 for the service list tab, 0 for the other), and switches between them by showing one and
 * hiding the other. The push-service entry opens PushServiceFirstActivity for request 400. A
 * RESULT_OK reply reloads every fragment created so far.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.ServiceManagerFragment;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

public class ServiceManagerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabsGroup;
    private AppCompatRadioButton firstTab;
    private ServiceManagerFragment serviceListFragment, otherServiceFragment;
    private LinearLayout pushServiceEntry;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the push-service flow (request 400) with RESULT_OK triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 400) {
            refreshFragments();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_manager);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("服务管理");
        headBar.setShadowVisible(true);
    }

    private void initViews() {
        tabsGroup = (RadioGroup) findViewById(R.id.rg_tabs);
        firstTab = (AppCompatRadioButton) findViewById(R.id.rb_service_list);
        AppCompatRadioButton rb_bind_service = (AppCompatRadioButton) findViewById(R.id.rb_bind_service);
        LinearLayout fragmentContainer = (LinearLayout) findViewById(R.id.layout_fragment_container);
        pushServiceEntry = (LinearLayout) findViewById(R.id.layout_push_service);
        // The listener is registered before the first tab is checked, so the onCheckedChanged call
        // from that setChecked creates and shows the first fragment.
        tabsGroup.setOnCheckedChangeListener(this);
        firstTab.setChecked(true);
        pushServiceEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOfForResult(PushServiceFirstActivity.class, 400);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each fragment is added to the container once and reused after that; switching tabs
        // toggles visibility instead of replacing fragments.
        if (checkedId == R.id.rb_service_list) {
            if (serviceListFragment == null) {
                serviceListFragment = new ServiceManagerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                serviceListFragment.setArguments(bundle);
                addFragment(R.id.layout_fragment_container, serviceListFragment);
            }
            showFragment(serviceListFragment);
            hideFragment(otherServiceFragment);
        } else if (checkedId == R.id.rb_bind_service) {
            hideFragment(serviceListFragment);
            if (otherServiceFragment == null) {
                otherServiceFragment = new ServiceManagerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                otherServiceFragment.setArguments(bundle);
                addFragment(R.id.layout_fragment_container, otherServiceFragment);
            }
            showFragment(otherServiceFragment);
        }
    }

    /**
     * Reloads only fragments that already exist; the second argument matches the fragment's own
     * type, 1 for the service list and 0 for the other tab.
     */
    public void refreshFragments() {
        if (serviceListFragment != null) {
            serviceListFragment.loadServices(1, 1);
        }
        if (otherServiceFragment != null) {
            otherServiceFragment.loadServices(1, 0);
        }
    }

}
