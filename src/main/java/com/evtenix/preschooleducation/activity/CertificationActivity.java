/*
 * Shows a two-tab certification screen. A radio group switches between a MerchantAuthFragment and
 * a ServiceCategoryFragment hosted in liner_one. Each fragment is created and added on its first
 * selection, then only shown or hidden afterwards.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.MerchantAuthFragment;
import com.evtenix.preschooleducation.fragment.ServiceCategoryFragment;

public class CertificationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup tabGroup;
    private AppCompatRadioButton firstRadio;

    /**
     * Null until its tab is first checked; the same rule holds for enterpriseFragment.
     */
    private MerchantAuthFragment personalFragment;
    private ServiceCategoryFragment enterpriseFragment;


    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        initTitle();
        initViews();
    }

    private void initTitle() {
        getHeadBar().setTitleText("认证资质");
        getHeadBar().setShadowVisible(true);
    }

    private void initViews() {
        tabGroup = findViewById(R.id.rg_group);
        firstRadio = findViewById(R.id.acr_tab_one);
        AppCompatRadioButton secondRadio = findViewById(R.id.acr_tab_two);
        LinearLayout linearLayout = findViewById(R.id.liner_one);
        // The listener is registered before setChecked, so checking the first tab fires
        // onCheckedChanged and the first fragment appears at start.
        tabGroup.setOnCheckedChangeListener(this);
        firstRadio.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.acr_tab_one) {
            if (personalFragment == null) {
                personalFragment = new MerchantAuthFragment();
                // Added only once; later selections reuse the same instance through showFragment.
                addFragment(R.id.liner_one, personalFragment);
            }
            showFragment(personalFragment);
            hideFragment(enterpriseFragment);
        } else if (checkedId == R.id.acr_tab_two) {
            // The first tab's fragment is hidden before the second is added or shown.
            hideFragment(personalFragment);
            if (enterpriseFragment == null) {
                enterpriseFragment = new ServiceCategoryFragment();
                addFragment(R.id.liner_one, enterpriseFragment);
            }
            showFragment(enterpriseFragment);
        }
    }
}
