package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.NewsUnReadBean;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.HttpUtil;

import java.util.List;

/**
 * Message centre with two categories. Each row shows a badge with its unread count. Tapping a row
 * opens NoticeListActivity with type "1" or "2".
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout l_one;
    private TextView t_one;
    private LinearLayout l_two;
    private TextView t_two;

    private void loadUnreadCounts() {
        HttpUtil.get("/api.php/api/unRead", new JsonListCallback<NewsUnReadBean>(NewsUnReadBean.class) {
            @Override
            public void onRequestDone() {

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccessParsed(List<NewsUnReadBean> newsUnReadBeans) {
                showUnreadCounts(newsUnReadBeans);
            }
        });
    }

    private void setupTitleBar() {
        getHeadBar().setTitleText("我的消息");
        getHeadBar().setShadowVisible(true);
    }

    private void initViews() {
        l_one = findViewById(R.id.l_one);
        t_one = findViewById(R.id.t_one);
        l_two = findViewById(R.id.l_two);
        t_two = findViewById(R.id.t_two);
        l_one.setOnClickListener(this);
        l_two.setOnClickListener(this);
        // Both badges start hidden, and a badge appears only when its count is above zero.
        t_one.setVisibility(View.GONE);
        t_two.setVisibility(View.GONE);
        // Counts are fetched again in onResume so they refresh after returning from a list. On
        // first open, both this call and the one in onResume run.
        loadUnreadCounts();
    }

    private void showUnreadCounts(List<NewsUnReadBean> newsUnReadBeans) {
        if (newsUnReadBeans != null && !newsUnReadBeans.isEmpty()) {
            for (NewsUnReadBean newsUnReadBean : newsUnReadBeans) {
                // Only types 1 and 2 have a row here, so entries of any other type are skipped.
                if (newsUnReadBean.type == 1) {
                    if (newsUnReadBean.number > 0) {
                        t_one.setVisibility(View.VISIBLE);
                        t_one.setText(newsUnReadBean.number + "");
                    }
                } else if (newsUnReadBean.type == 2) {
                    if (newsUnReadBean.number > 0) {
                        t_two.setVisibility(View.VISIBLE);
                        t_two.setText(newsUnReadBean.number + "");
                    }
                }
            }
        } else {
            // A null or empty response hides both badges.
            t_one.setVisibility(View.GONE);
            t_two.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v == l_one) {
            intent = new Intent(this, NoticeListActivity.class);
            // The type extra is sent as a String, not an int.
            intent.putExtra("type", "1");
        } else if (v == l_two) {
            intent = new Intent(this, NoticeListActivity.class);
            intent.putExtra("type", "2");
        }

        if (intent != null) {
            startActivitySafely(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setupTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUnreadCounts();
    }
}
