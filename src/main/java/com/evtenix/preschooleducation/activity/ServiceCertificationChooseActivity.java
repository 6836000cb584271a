/*
 * Lists service categories split into certified and uncertified grids so the merchant can pick
 * one, then a second-level item, and returns both to the caller. loadCategories fills two lists
 * that the adapters share by reference, so clearing, refilling and notifying redraws the grids.
 * Tapping a certified category stores it in selectParent and opens
 * ChooseSecondCertificationActivity. When that returns RESULT_OK, onActivityResult combines
 * selectParent with the returned "selectBean" into this screen's own result and finishes.
 * selectParent is saved and restored across recreation because the child result can arrive after
 * the activity has been rebuilt.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.ServiceCategoryBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ScrollGridView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.util.ArrayList;
import java.util.List;

public class ServiceCertificationChooseActivity extends BaseActivity {
    private ScrollGridView certifiedGrid, uncertifiedGrid;
    private List<ServiceCategoryBean.CategoryBean> certifiedList, uncertifiedList;
    private CategoryAdapter certifiedAdapter, uncertifiedAdapter;
    private ServiceCategoryBean.CategoryBean selectParent;//已经选择的一级

    /**
     * The lists are created here, before initViews hands them to the adapters, and they are never
     * reassigned, so the adapters always see the current contents.
     */
    public ServiceCertificationChooseActivity() {
        certifiedList = new ArrayList<>();
        uncertifiedList = new ArrayList<>();
    }

    private void loadCategories() {
        HttpUtil.get("/api.php/merchant/serviceCategory", new JsonObjectCallback<ServiceCategoryBean>(ServiceCategoryBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(ServiceCategoryBean serviceCategoryBean) {
                // Both lists are cleared even when the parsed bean is null, which leaves the grids
                // empty in that case.
                certifiedList.clear();
                uncertifiedList.clear();
                if (serviceCategoryBean != null) {
                    certifiedList.addAll(serviceCategoryBean.certified);
                    uncertifiedList.addAll(serviceCategoryBean.notCertified);
                }
                certifiedAdapter.notifyDataSetChanged();
                uncertifiedAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK and data is treated as the second-level choice;
        // selectParent must already be set from a grid tap or restored state.
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("selectParent", selectParent);
            intent.putExtra("selectChild", data.getSerializableExtra("selectBean"));
            setResult(RESULT_OK, intent);
            finishCurrent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectParent", selectParent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the parent chosen before recreation so onActivityResult can still pair it with
        // the returned child.
        if (savedInstanceState != null) {
            selectParent = (ServiceCategoryBean.CategoryBean) savedInstanceState.getSerializable("selectParent");
        }
        setContentView(R.layout.activity_service_certification_choose);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("资质选择");
        headBar.setShadowVisible(true);
    }

    private void initViews() {
        certifiedGrid = (ScrollGridView) findViewById(R.id.gv_certified);
        uncertifiedGrid = (ScrollGridView) findViewById(R.id.gv_uncertified);
        certifiedAdapter = new CategoryAdapter(this, certifiedList, R.layout.item_account);
        uncertifiedAdapter = new CategoryAdapter(this, uncertifiedList, R.layout.item_account);
        certifiedGrid.setAdapter(certifiedAdapter);
        uncertifiedGrid.setAdapter(uncertifiedAdapter);
        certifiedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ServiceCertificationChooseActivity.this, ChooseSecondCertificationActivity.class);
                // Stored before launching the second screen because the result carries only the
                // child, and the parent has to be combined with it later.
                selectParent = certifiedList.get(position);
                intent.putExtra("bean", selectParent);
                startActivityForResultSafely(intent, REQUEST_CODE_SELECT_SECOND);
            }
        });
        uncertifiedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uncertified categories cannot be chosen; a toast asks the user to complete the
                // certification materials first.
                ToastUtil.showToast("请先去资质认证补充资料哦");
            }
        });
        loadCategories();
    }

    /**
     * Binds each category's name and icon into the item_account layout; both grids use it.
     */
    private class CategoryAdapter extends CommonAdapter<ServiceCategoryBean.CategoryBean> {
        public CategoryAdapter(Context context, List<ServiceCategoryBean.CategoryBean> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void convert(ViewHolder holder, ServiceCategoryBean.CategoryBean item, int position) {
            ImageView imageView = (ImageView) holder.findView(R.id.iv_icon);
            TextView nameView = (TextView) holder.findView(R.id.tv_category_name);
            nameView.setText(item.name);
            ViewHolder.loadBitmapImage(ServiceCertificationChooseActivity.this, imageView, item.icon);
        }
    }

    private static final int REQUEST_CODE_SELECT_SECOND = 206;
}
