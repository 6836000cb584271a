/*
 * Shows one article. onCreate puts the title from the passed list item on screen and requests the
 * full article by its id. The parsed response then overwrites the title and fills in the time, the
 * two counts, the rounded cover and the HTML body. A progress dialog is shown when the request
 * starts and closed when it is done. A null parsed bean leaves only that first title on screen.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.InfoShareBean;
import com.evtenix.preschooleducation.bean.InfoShareDetailBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.HtmlTextHelper;

/**
 * One information article, chosen by the "info" extra (an InfoShareBean, of which only id and
 * title are read): title, cover, HTML content and its visit and forward counts.
 */
public class InfoShareDetailActivity extends BaseActivity {

    private TextView titleText;
    private TextView timeText;
    private TextView countText;
    private TextView contentText;
    private ImageView coverImage;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_share_detail);
        getHeadBar().setTitleText("资讯详情");
        titleText = findViewById(R.id.text_title);
        timeText = findViewById(R.id.text_time);
        countText = findViewById(R.id.text_count);
        contentText = findViewById(R.id.text_content);
        coverImage = findViewById(R.id.img_cover);
        // The activity must be started with an "info" extra holding an InfoShareBean, because the
        // cast and the two field reads below depend on it.
        InfoShareBean info = (InfoShareBean) getIntent().getSerializableExtra("info");
        // The list title shows at once; the loaded article then fills in everything.
        titleText.setText(info.title);
        loadDetail(info.id);
    }

    private void loadDetail(String id) {
        // The id is appended to the path as it is, so id 12 requests /api.php/news/12, and the
        // body is parsed into an InfoShareDetailBean.
        HttpUtil.get("/api.php/news/" + id, new JsonObjectCallback<InfoShareDetailBean>(InfoShareDetailBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(InfoShareDetailBean bean) {
                if (bean != null) {
                    titleText.setText(bean.title);
                    timeText.setText(bean.create_time);
                    // The two counts share one line, so 120 visits and 5 forwards give "浏览 120  ·
                    // 转发 5".
                    countText.setText("浏览 " + bean.number_visits + "  ·  转发 " + bean.forwarding_times);
                    ViewHolder.loadRoundedImageDp(InfoShareDetailActivity.this, coverImage, bean.cover, 8, 0);
                    // A new HtmlTextHelper is built for each response, and it renders bean.content
                    // into contentText.
                    new HtmlTextHelper().setHtml(bean.content).applyTo(contentText);
                }
            }
        });
    }
}
