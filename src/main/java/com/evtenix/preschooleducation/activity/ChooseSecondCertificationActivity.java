/*
 * Shows the child categories of the single category passed in the "bean" extra and returns the
 * tapped child as "selectBean" with RESULT_OK. Nothing is loaded from the network; the list is
 * copied once from category.list in initViews, so the extra must hold a CategoryBean whose list is
 * not null.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.ServiceCategoryBean;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseSecondCertificationActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    private CategoryAdapter adapter;
    /**
     * Backing list for the adapter, filled only from the category passed in.
     */
    private ArrayList<ServiceCategoryBean.CategoryBean.ChildCategory> childList = new ArrayList<>();

    private ServiceCategoryBean.CategoryBean category;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_second_certification);

        // The extra is cast straight to CategoryBean; a missing extra leaves category null, and
        // initViews then fails when it reads category.list.
        category = (ServiceCategoryBean.CategoryBean) getIntent().getSerializableExtra("bean");

        initHeadBar();
        initViews();
    }

    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("资质选择");
        headBar.setShadowVisible(true);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.empty);

        // A single tap finishes the screen; there is no multi-selection. The explicit cast picks
        // the Serializable overload of putExtra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("selectBean", (Serializable) childList.get(position));
                setResult(RESULT_OK, intent);
                finishCurrent();
            }
        });

        // Clearing before addAll makes the copy match category.list exactly.
        childList.clear();
        childList.addAll(category.list);
        refreshList();
    }

    /**
     * Shows the empty text when the category has no children, then creates the adapter on the
     * first call or notifies it on later calls.
     */
    private void refreshList() {
        if (childList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new CategoryAdapter(this, childList, R.layout.item_child_category);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds only the child's name to the row.
     */
    private class CategoryAdapter extends CommonAdapter<ServiceCategoryBean.CategoryBean.ChildCategory> {

        public CategoryAdapter(Context context, List<ServiceCategoryBean.CategoryBean.ChildCategory> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ServiceCategoryBean.CategoryBean.ChildCategory bean, int position) {
            TextView name = (TextView) holder.findView(R.id.tv_category);
            name.setText(bean.name);
        }
    }
}
