/*
 * Shows an HTML string from the intent as formatted text in one TextView, with the title extra in
 * the head bar. Tapping an embedded image opens that single image in the image picker's preview
 * screen, with deletion hidden.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.view.HtmlTextHelper;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;

/**
 * 富文本显示界面
 */
public class RichTextActivity extends BaseActivity {

    private String title = "";
    private String richText = "";
    private TextView tvContent;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_text);

        Intent intent = getIntent();
        if (null != intent) {
            // getStringExtra returns null for a missing key. So title can become null, while
            // richText is reset to "" before it reaches the helper.
            title = intent.getStringExtra("title");
            richText = intent.getStringExtra("richText");
            if (null == richText) {
                richText = "";
            }
        }

        setupHeadBar();
        initViews();
    }

    private void setupHeadBar() {
        getHeadBar().setTitleText(title);
        getHeadBar().setShadowVisible(false);
    }

    private void initViews() {
        tvContent = findViewById(R.id.tv_content);
        // The helper is given the HTML and the image click listener before applyTo renders into
        // tvContent.
        HtmlTextHelper helper = new HtmlTextHelper();
        helper.setHtml(richText);
        helper.setImageClickListener(new HtmlTextHelper.OnImageClickListener() {
            @Override
            public void onImageClick(String src) {
                // An empty or null src is ignored. Otherwise a one-item list is built, so the
                // preview opens at index 0.
                if (!TextUtils.isEmpty(src)) {
                    ArrayList<ImageItem> imageItems = new ArrayList<>();
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = src;
                    imageItems.add(imageItem);
                    Intent intent = new Intent(RichTextActivity.this, ImagePreviewDelActivity.class);
                    intent.putExtra("extra_image_items", imageItems);
                    intent.putExtra("selected_image_position", 0);
                    intent.putExtra("extra_from_items", true);
                    intent.putExtra("isShowDel", false);
                    startActivitySafely(intent);
                }
            }
        });
        helper.applyTo(tvContent);
    }
}
