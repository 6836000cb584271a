/*
 * Builds a tabbed poster browser. It loads the poster categories, then creates one tab and one
 * PosterFragment per category, each fragment getting the category's id as its "categoryId"
 * argument. The tab listener moves the ViewPager, and the page listener moves the tab indicator,
 * which keeps the two in step. The inner adapter reads the outer fragments list directly, so
 * bindCategories must refill that list before calling notifyDataSetChanged.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.CategoryBean;
import com.evtenix.preschooleducation.fragment.PosterFragment;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 海报管理页面
 */
public class PosterManagerActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView recordButton;
    private PosterPagerAdapter pagerAdapter;

    private ArrayList<CategoryBean> categories = new ArrayList<>();
    /**
     * Kept parallel to categories and to the tabs: index i is the fragment for category i.
     */
    private ArrayList<PosterFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_poster_manager);
        initTitle();
        initViews();
        loadCategories();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        getHeadBar().setTitleText("海报管理");
    }

    private void initViews() {

        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        recordButton = findViewById(R.id.look_apply_record);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int currentItem = tab.getPosition();
                // A selected tab scrolls the pager to the same index with animation.
                viewPager.setCurrentItem(currentItem, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the tab indicator to the swiped-to page, so the tab strip follows swipes
                // as well as taps.
                tabLayout.setScrollPosition(position, 0, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(MyPosterApplyRecordActivity.class);
            }
        });

        // 1: 只有当前页面的 Fragment 进入 resumed 状态
        pagerAdapter = new PosterPagerAdapter(getSupportFragmentManager(), 1);
        // The adapter is set while fragments is still empty, so the pager shows no pages until
        // categories arrive.
        viewPager.setAdapter(pagerAdapter);

    }

    private void loadCategories() {
        HttpUtil.get("/api.php/api/poster/category",
                new JsonListCallback<CategoryBean>(CategoryBean.class) {
                    @Override
                    public void onSuccessParsed(List<CategoryBean> data) {
                        bindCategories(data);
                    }

                    @Override
                    public void onRequestDone() {
                        closeMyDialog();
                    }

                    @Override
                    public void onRequestStart() {
                        showDialog();
                    }
                });
    }

    private void bindCategories(List<CategoryBean> data) {
        // Both lists are emptied together, so their indexes stay aligned.
        categories.clear();
        fragments.clear();

        // A null or empty response leaves the pager with zero pages.
        if (data != null && !data.isEmpty()) {
            categories.addAll(data);

            for (CategoryBean category : categories) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(category.title);
                tabLayout.addTab(tab);

                PosterFragment fragment = new PosterFragment();
                Bundle bundle = new Bundle();
                bundle.putString("categoryId", category.id);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }

        // Must follow the change to fragments; PagerAdapter requires notifyDataSetChanged whenever
        // the count or items change.
        pagerAdapter.notifyDataSetChanged();
        // Keeps every category page alive once created. With zero categories the value is 0, which
        // ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(categories.size());
    }

    /**
     * Reads the outer fragments list, so getCount and getItem always reflect the latest
     * bindCategories call.
     */
    private class PosterPagerAdapter extends FragmentPagerAdapter {

        public PosterPagerAdapter(@NonNull FragmentManager fm,
                                  int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position i returns the fragment built for category i.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
