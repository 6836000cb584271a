/*
 * Shows group-buy orders split into four tabs, each backed by its own GroupBookingOrderFragment in
 * one shared container. A tab's fragment is created the first time that tab is chosen and is kept
 * afterwards, so later switches only hide and show fragments. The radio group's change listener is
 * the single path that creates, adds and toggles them, and each fragment gets a "type" argument of
 * 0, 1, 2 or 10 chosen by its tab. The first tab is checked during view setup, which fires that
 * listener and produces the first visible list.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.GroupBookingOrderFragment;

/**
 * 拼团订单
 */
public class GroupBookOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private AppCompatRadioButton allRadioButton;

    //所有订单
    private GroupBookingOrderFragment allOrdersFragment;
    //拼团中
    private GroupBookingOrderFragment groupingFragment;
    //已成功
    private GroupBookingOrderFragment successFragment;
    //已失效
    private GroupBookingOrderFragment endedFragment;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitleBar() {
        getHeadBar().setTitleText("拼团管理");
        getHeadBar().setShadowVisible(true);
    }

    private void initViews() {
        radioGroup = findViewById(R.id.group_type_radio_group);
        allRadioButton = findViewById(R.id.radio_button1);
        AppCompatRadioButton groupingRadioButton = findViewById(R.id.radio_button2);
        AppCompatRadioButton doneRadioButton = findViewById(R.id.radio_button3);
        AppCompatRadioButton lostRadioButton = findViewById(R.id.radio_button4);
        LinearLayout fragmentContainer = findViewById(R.id.fragment_container);
        // The listener must be attached before setChecked below: checking the first button fires
        // onCheckedChanged, which creates and shows the all-orders fragment. In the reverse order,
        // nothing would appear until the user taps a tab.
        radioGroup.setOnCheckedChangeListener(this);
        allRadioButton.setChecked(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_book_order);
        initTitleBar();
        initViews();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab hides the other tabs' fragments and shows its own. The null check means a
        // fragment is built and added once with its type argument, then reused on later visits.
        // For example, choosing radio_button3 hides the first two, creates the success fragment
        // with type 2 if it is absent, shows it, then breaks to the shared hide of the ended
        // fragment below.
        switch (checkedId) {
            case R.id.radio_button1://所有订单
                if (allOrdersFragment == null) {
                    allOrdersFragment = new GroupBookingOrderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    allOrdersFragment.setArguments(bundle);
                    addFragment(R.id.fragment_container, allOrdersFragment);
                }
                showFragment(allOrdersFragment);
                hideFragment(groupingFragment);
                hideFragment(successFragment);
                break;
            case R.id.radio_button2://拼团中
                hideFragment(allOrdersFragment);
                if (groupingFragment == null) {
                    groupingFragment = new GroupBookingOrderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    groupingFragment.setArguments(bundle);
                    addFragment(R.id.fragment_container, groupingFragment);
                }
                showFragment(groupingFragment);
                hideFragment(successFragment);
                break;
            case R.id.radio_button3://已成功
                hideFragment(allOrdersFragment);
                hideFragment(groupingFragment);
                if (successFragment == null) {
                    successFragment = new GroupBookingOrderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    successFragment.setArguments(bundle);
                    addFragment(R.id.fragment_container, successFragment);
                }
                showFragment(successFragment);
                break;
            case R.id.radio_button4://已失效
                hideFragment(allOrdersFragment);
                hideFragment(groupingFragment);
                hideFragment(successFragment);
                if (endedFragment == null) {
                    endedFragment = new GroupBookingOrderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 10);
                    endedFragment.setArguments(bundle);
                    addFragment(R.id.fragment_container, endedFragment);
                }
                showFragment(endedFragment);
                // This returns instead of breaking so that the shared hide below does not
                // immediately hide the fragment just shown.
                return;
            default:
                // Unknown ids leave the current fragments as they are.
                return;
        }
        // Only the first three tabs reach this line, so the ended fragment is hidden for all of
        // them in one place.
        hideFragment(endedFragment);
    }
}
