/*
 * Shows a user's poster applications in two tabs, each backed by a PosterApplyRecordFragment that
 * is created the first time its tab is picked and added to the container view. onCreate sets the
 * layout, then the title bar, then the views. Checking rb_two in initViews fires onCheckedChanged,
 * which builds the type-2 fragment first. Going back from the head bar or the system opens
 * PosterManagerActivity and finishes this screen.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.PosterApplyRecordFragment;
import com.evtenix.preschooleducation.util.DensityUtil;

public class MyPosterApplyRecordActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Created only on the first selection of rb_two and kept afterwards, so later tab switches
     * hide and show this same instance instead of adding another.
     */
    private PosterApplyRecordFragment typeTwoFragment;
    private RadioGroup rg_tab;
    private AppCompatRadioButton rb_two;
    private PosterApplyRecordFragment typeOneFragment;

    private void setupTitleBar() {
        getHeadBar().setTitleText("我的申请");
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        rg_tab = findViewById(R.id.rg_tab);
        rb_two = findViewById(R.id.rb_two);
        AppCompatRadioButton rb_one = findViewById(R.id.rb_one);
        LinearLayout container = findViewById(R.id.container);
        // The listener is attached before the button is checked so that the initial check already
        // runs onCheckedChanged and fills the container.
        rg_tab.setOnCheckedChangeListener(this);
        rb_two.setChecked(true);
    }

    private void returnToPosterManager() {
        startActivityOf(PosterManagerActivity.class);
        finishCurrent();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // PosterManagerActivity is started before the normal back handling, so leaving by back
        // lands on the poster manager.
        returnToPosterManager();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Density is adapted on every tab change, before any fragment is created or added.
        DensityUtil.adaptDensity(this);
        if (checkedId == R.id.rb_two) {
            if (typeTwoFragment == null) {
                typeTwoFragment = new PosterApplyRecordFragment();
                Bundle bundle = new Bundle();
                // The two tab fragments differ only in this "type" argument: 2 for rb_two here and
                // 1 for rb_one below.
                bundle.putInt("type", 2);
                typeTwoFragment.setArguments(bundle);
                addFragment(R.id.container, typeTwoFragment);
            }
            showFragment(typeTwoFragment);
            hideFragment(typeOneFragment);
        } else if (checkedId == R.id.rb_one) {
            // The other tab is hidden before this tab's fragment is created and shown, so only one
            // list is visible at a time.
            hideFragment(typeTwoFragment);
            if (typeOneFragment == null) {
                typeOneFragment = new PosterApplyRecordFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                typeOneFragment.setArguments(bundle);
                addFragment(R.id.container, typeOneFragment);
            }
            showFragment(typeOneFragment);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_poster_apply_record);
        setupTitleBar();
        initViews();
    }
}
