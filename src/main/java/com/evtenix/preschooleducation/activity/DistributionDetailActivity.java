/*
 * Shows one distributor's details together with two tabs that swap fragments inside fl_container.
 * onCreate reads the distributor from the launching Intent under "bean" and sets the title.
 * initViews then checks the order tab, which runs onCheckedChanged to create and show the record
 * fragment; after that it builds the sort picker and fills the header. The filter icon opens that
 * picker, and the chosen sort index is sent to the record fragment. Each tab's fragment is created
 * the first time its tab is checked, then kept and only shown or hidden afterwards.
 */
package com.evtenix.preschooleducation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.DistributionManagerBean;
import com.evtenix.preschooleducation.fragment.DistributionFragment;
import com.evtenix.preschooleducation.fragment.DistributionRecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the RadioGroup listener, so every tab switch goes through
 * onCheckedChanged below.
 */
public class DistributionDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup tabGroup;
    private ImageView filterIcon;
    private AppCompatRadioButton orderTab;

    private ImageView portraitView;
    private TextView nicknameView;
    private TextView mobileView;
    private TextView numberView;
    private TextView priceView;
    /**
     * Null when the Intent carries no "bean" extra; bindData then leaves the header views
     * untouched.
     */
    private DistributionManagerBean distributor;
    /**
     * Created on the first check of the order tab, with type 1, and reused after that; it is the
     * only target of the sort picker.
     */
    private DistributionRecordFragment orderFragment;
    /**
     * Created on the first check of the member tab, with type 2, and reused for later switches.
     */
    private DistributionFragment memberFragment;
    /**
     * Built once in initSortPicker; the filter click checks it for null before showing it.
     */
    private OptionsPickerView<String> picker;

    private void initTitle() {
        getHeadBar().setTitleText("分销商详情");
        getHeadBar().setLeftVisible(true);
    }

    private void initSortPicker() {
        List<String> data = new ArrayList<>();
        data.add("时间倒序");
        data.add("佣金倒序");
        // options1 is the index into data, so "time descending" (0) calls loadRecords(1, 0) and
        // "commission descending" (1) calls loadRecords(1, 1).
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (options1 == 0) {
                    if (orderFragment != null) {
                        orderFragment.loadRecords(1, 0);
                    }
                } else if (options1 == 1) {
                    if (orderFragment != null) {
                        orderFragment.loadRecords(1, 1);
                    }
                }
            }
        });
        pickerBuilder.setItemVisibleCount(2);
        pickerBuilder.setContentTextSize(16);
        pickerBuilder.setTextColorCenter(Color.parseColor("#F34B4D"));
        pickerBuilder.setDividerType(WheelView.DividerType.WRAP);
        pickerBuilder.setOutSideCancelable(false);
        pickerBuilder.isAlphaGradient(true);
        pickerBuilder.setLineSpacingMultiplier(3.0f);
        // The custom layout brings its own buttons, so the confirm button has to call returnData
        // to deliver the selection to the OnOptionsSelectListener above before dismissing; dismiss
        // alone would drop the choice.
        pickerBuilder.setLayoutRes(R.layout.layout_time_picker, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tv_finish = (TextView) v.findViewById(R.id.tv_finish);
                TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                TextView tvClear = (TextView) v.findViewById(R.id.tv_clear);
                // The shared picker layout has a clear button that sorting has no use for.
                tvClear.setVisibility(View.GONE);
                tvTitle.setText("选择排序类型");
                tv_cancel.setText("取消");
                tv_finish.setText("确定");
                tv_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.returnData();
                        picker.dismiss();
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.dismiss();
                    }
                });
            }
        });
        // Shows the picker as an overlay inside the activity rather than as a separate dialog.
        pickerBuilder.isDialog(false);
        picker = pickerBuilder.build();
        // A single list gives a single wheel with two items, matching setItemVisibleCount(2).
        picker.setPicker(data);
    }


    private void initViews() {
        portraitView = findViewById(R.id.iv_portrait);
        nicknameView = findViewById(R.id.tv_nickname);
        mobileView = findViewById(R.id.tv_mobile);
        numberView = findViewById(R.id.tv_number);
        priceView = findViewById(R.id.tv_price);
        tabGroup = findViewById(R.id.rg_tab);
        orderTab = findViewById(R.id.rb_order);
        AppCompatRadioButton memberTab = findViewById(R.id.rb_member);
        filterIcon = findViewById(R.id.iv_filter);
        LinearLayout frameLayout = findViewById(R.id.fl_container);
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picker != null) {
                    picker.show();
                }
            }
        });
        // The listener has to be registered before setChecked, so that checking the order tab at
        // startup creates and shows the record fragment; in the reverse order the container would
        // stay empty until the user tapped a tab.
        tabGroup.setOnCheckedChangeListener(this);
        orderTab.setChecked(true);

        initSortPicker();
        bindData();
    }

    private void bindData() {
        // Skips the header entirely when no distributor was passed in.
        if (distributor != null) {
            ViewHolder.loadImage(this, portraitView, distributor.portrait);
            nicknameView.setText(distributor.nickname);
            mobileView.setText(distributor.mobile);
            // The totals are concatenated after fixed labels, so a null field would show as the
            // text "null".
            numberView.setText("分销总量：" + distributor.total_number);
            priceView.setText("分销总额：¥" + distributor.total_price);
        }
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_detail);
        // The key "bean" must match the one DistributionManagerActivity uses when it opens this
        // screen.
        distributor = (DistributionManagerBean) getIntent().getSerializableExtra("bean");
        initTitle();
        initViews();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The order tab shows the record fragment and the filter icon, because sorting applies
        // only to the record list.
        if (checkedId == R.id.rb_order) {
            if (orderFragment == null) {
                orderFragment = new DistributionRecordFragment();
                Bundle args = new Bundle();
                args.putInt("type", 1);
                args.putString("id", distributor.id);
                orderFragment.setArguments(args);
                addFragment(R.id.fl_container, orderFragment);
            }
            showFragment(orderFragment);
            hideFragment(memberFragment);
            filterIcon.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.rb_member) {
            hideFragment(orderFragment);
            if (memberFragment == null) {
                memberFragment = new DistributionFragment();
                Bundle args = new Bundle();
                args.putInt("type", 2);
                args.putString("id", distributor.id);
                memberFragment.setArguments(args);
                addFragment(R.id.fl_container, memberFragment);
            }
            showFragment(memberFragment);
            // The member tab has no sort, so the filter icon is removed from the layout.
            filterIcon.setVisibility(View.GONE);
        }
    }
}
