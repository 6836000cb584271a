/*
 * Shows service categories in two grids, certified and not certified, filled from a single request
 * to the merchant serviceCategory endpoint. Both lists are owned by the fragment and handed to
 * their adapters once in initViews; loadCategories refills them and notifies both adapters.
 * Tapping a certified item just opens its detail screen. A not-certified item opens it with
 * request code 110, and a RESULT_OK reply for that code reloads both lists.
 */
package com.evtenix.preschooleducation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.ServiceCategoryDetailActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.ServiceCategoryBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.ScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceCategoryFragment extends BaseFragment {
    private BaseActivity activity;
    private ScrollGridView certifiedGrid, notCertifiedGrid;
    /**
     * Created once and kept for the fragment's lifetime. The adapters are built on these same
     * instances, so they are refilled in place and never replaced.
     */
    private List<ServiceCategoryBean.CategoryBean> certifiedList = new ArrayList<>();
    private List<ServiceCategoryBean.CategoryBean> notCertifiedList = new ArrayList<>();
    private CategoryAdapter certifiedAdapter, notCertifiedAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_category, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a BaseActivity host. It is the context for the adapters, intents and
        // image loading.
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for code 110 reloads; a cancelled return or any other request
        // code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 110) {
                loadCategories();
            }
        }
    }

    private void loadCategories() {
        HttpUtil.get("/api.php/merchant/serviceCategory", new JsonObjectCallback<ServiceCategoryBean>(ServiceCategoryBean.class) {
            @Override
            public void onRequestStart() {
                // The progress indicator spans the request: onRequestStart shows it and
                // onRequestDone hides it.
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onSuccessParsed(ServiceCategoryBean data) {
                // Both lists are cleared first, so a null reply leaves both grids empty rather
                // than showing stale rows.
                certifiedList.clear();
                notCertifiedList.clear();
                if (data != null) {
                    certifiedList.addAll(data.certified);
                    notCertifiedList.addAll(data.notCertified);
                }

                // Needs the adapters already built, which is why initViews creates them before its
                // first loadCategories call.
                certifiedAdapter.notifyDataSetChanged();
                notCertifiedAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews(View view) {
        certifiedGrid = view.findViewById(R.id.certifiedGrid);
        notCertifiedGrid = view.findViewById(R.id.noCertifiedGrid);
        // Both adapters share the same item layout and differ only in the list they show.
        certifiedAdapter = new CategoryAdapter(activity, certifiedList, R.layout.item_category);
        notCertifiedAdapter = new CategoryAdapter(activity, notCertifiedList, R.layout.item_category);
        certifiedGrid.setAdapter(certifiedAdapter);
        notCertifiedGrid.setAdapter(notCertifiedAdapter);

        certifiedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ServiceCategoryDetailActivity.class);
                // The category is passed as a Serializable extra under the key bean. The certified
                // screen is started without expecting a result.
                intent.putExtra("bean", (Serializable) certifiedList.get(position));
                startActivitySafely(intent);
            }
        });

        notCertifiedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ServiceCategoryDetailActivity.class);
                intent.putExtra("bean", (Serializable) notCertifiedList.get(position));
                // Request code 110 ties this launch to onActivityResult, so a RESULT_OK return
                // from this screen refreshes both grids.
                startActivityForResultSafely(intent, 110);
            }
        });

        // Categories load each time the view is created, not in initImmersionBar().
        loadCategories();
    }

    private class CategoryAdapter extends CommonAdapter<ServiceCategoryBean.CategoryBean> {

        public CategoryAdapter(Context context, List<ServiceCategoryBean.CategoryBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ServiceCategoryBean.CategoryBean bean, int position) {
            ImageView icon = holder.findView(R.id.icon);
            TextView name = holder.findView(R.id.name);
            name.setText(bean.name);
            ViewHolder.loadBitmapImage(activity, icon, bean.icon);
        }
    }
}
