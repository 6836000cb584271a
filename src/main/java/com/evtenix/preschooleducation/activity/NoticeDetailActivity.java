/*
 * Shows one message, fetched using the "id" intent extra, as a title, a time and HTML content.
 * onCreate reads the id before initViews, and initViews finds the TextViews before calling
 * loadMessage so the success callback can write into them. The content is rendered through
 * HtmlTextHelper. Tapping an image in it opens the image picker's preview screen on that one
 * image, with deletion turned off.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.NoticeDetailBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.HtmlTextHelper;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;

public class NoticeDetailActivity extends BaseActivity {

    private String id;
    private TextView t_title;
    private TextView t_time;
    private TextView t_content;

    private void loadMessage() {
        // The id is put into the path, so id 15 requests /api.php/api/message/15. A loading dialog
        // covers the request from start to finish.
        HttpUtil.get("/api.php/api/message/:id".replace(":id", id), new JsonObjectCallback<NoticeDetailBean>(NoticeDetailBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }


            @Override
            public void onSuccessParsed(NoticeDetailBean noticeDetailBean) {
                // A null result leaves the title, time and content views as laid out.
                if (noticeDetailBean != null) {
                    t_title.setText(noticeDetailBean.title);
                    t_time.setText(noticeDetailBean.create_time);
                    // A new helper is built for each response and given the HTML and the image
                    // click listener before applyTo renders into t_content.
                    HtmlTextHelper helper = new HtmlTextHelper();
                    helper.setHtml(noticeDetailBean.content);
                    helper.setImageClickListener(new HtmlTextHelper.OnImageClickListener() {
                        @Override
                        public void onImageClick(String imagePath) {
                            // Taps on images with an empty path are ignored, so no preview opens
                            // for them.
                            if (!TextUtils.isEmpty(imagePath)) {
                                // The preview takes a list; here it holds only the tapped image,
                                // shown at position 0.
                                ArrayList<ImageItem> imageItems = new ArrayList<>();
                                ImageItem imageItem = new ImageItem();
                                imageItem.path = imagePath;
                                imageItems.add(imageItem);
                                Intent intent2 = new Intent(NoticeDetailActivity.this, ImagePreviewDelActivity.class);
                                intent2.putExtra("extra_image_items", imageItems);
                                intent2.putExtra("selected_image_position", 0);
                                intent2.putExtra("extra_from_items", true);
                                // With isShowDel set to false, the preview is opened for viewing
                                // only, not for deleting.
                                intent2.putExtra("isShowDel", false);
                                startActivitySafely(intent2);
                            }
                        }
                    });
                    helper.applyTo(t_content);
                }
            }
        });
    }

    private void setupTitleBar() {
        getHeadBar().setTitleText("消息详情");
    }

    private void initViews() {
        t_title = findViewById(R.id.t_title);
        t_time = findViewById(R.id.t_time);
        LinearLayout l_content = findViewById(R.id.l_content);
        t_content = findViewById(R.id.t_content);

        // The request is sent last, after every view it fills has been found.
        loadMessage();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        this.id = getIntent().getStringExtra("id");
        setupTitleBar();
        initViews();
    }
}
