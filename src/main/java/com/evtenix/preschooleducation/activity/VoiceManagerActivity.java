/*
 * Hosts two tabs that switch between two instances of the same visit list fragment, told apart
 * only by a "type" argument of 0 or 1. Each fragment is created and added the first time its tab
 * is selected. After that, switching tabs only shows one fragment and hides the other.
 * reloadHistory lets other code ask the second fragment to load again, and does nothing if that
 * tab has never been opened.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.VoiceVisitFragment;
import com.evtenix.preschooleducation.util.DensityUtil;

public class VoiceManagerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private AppCompatRadioButton visitTab;
    private VoiceVisitFragment visitFragment;
    private VoiceVisitFragment historyFragment;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        getHeadBar().setTitleText("回访消息");
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
        visitTab = (AppCompatRadioButton) findViewById(R.id.visitTab);
        AppCompatRadioButton historyTab = (AppCompatRadioButton) findViewById(R.id.historyTab);
        LinearLayout container = (LinearLayout) findViewById(R.id.fragmentContainer);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this call fires onCheckedChanged, which creates and
        // shows the first tab's fragment on startup.
        visitTab.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Hides the keyboard on every tab switch, before any fragment is added or shown.
        DensityUtil.hideSoftInput(this);
        if (checkedId == R.id.visitTab) {
            // The fragment is created lazily and added to the container only once; the saved
            // reference stops later switches from adding duplicates.
            if (visitFragment == null) {
                visitFragment = new VoiceVisitFragment();
                Bundle arg = new Bundle();
                arg.putInt("type", 0);
                visitFragment.setArguments(arg);
                addFragment(R.id.fragmentContainer, visitFragment);
            }
            showFragment(visitFragment);
            hideFragment(historyFragment);
        } else if (checkedId == R.id.historyTab) {
            hideFragment(visitFragment);
            if (historyFragment == null) {
                historyFragment = new VoiceVisitFragment();
                Bundle arg = new Bundle();
                arg.putInt("type", 1);
                historyFragment.setArguments(arg);
                addFragment(R.id.fragmentContainer, historyFragment);
            }
            showFragment(historyFragment);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        initTitle();
        initViews();
    }

    public void reloadHistory(){
        if(historyFragment != null){
            historyFragment.loadVisits(1,1);
        }
    }
}
