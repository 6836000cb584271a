/*
 * Shows the detail of one poster chosen from the list. It reads the PosterBean from the "bean"
 * extra, fetches the detail by its id, and fills the price, expiry date, note, category, name,
 * remaining uses, used count and cover. The apply button opens CommitPosterApplyActivity with
 * request code 100, but only after the detail has loaded and surplus_number is above zero. When
 * that screen returns RESULT_OK, this activity passes RESULT_OK on to its own caller and finishes.
 * Tapping the cover opens a single-image preview.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.PosterBean;
import com.evtenix.preschooleducation.bean.PosterDetailBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DateUtils;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;

/**
 * 海报列表的详情
 */
public class PosterListDetailActivity extends BaseActivity {

    /**
     * May be null if the extra is missing; in that case the title is not set and no detail request
     * is made.
     */
    private PosterBean poster;

    /**
     * Null until the request succeeds; the apply button checks it before using surplus_number or
     * base_price.
     */
    private PosterDetailBean detailBean;

    private ImageView coverImage;

    private TextView priceText;
    private TextView limitTimeText;
    private TextView noteText;
    private TextView categoryText;
    private TextView nameText;
    private TextView surplusText;
    private TextView useCountText;
    private TextView applyButton;

    /**
     * Holds at most one cover item; an empty list makes the cover tap a no-op.
     */
    private ArrayList<ImageItem> coverItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_poster_apply_detail);
        poster = (PosterBean) getIntent().getSerializableExtra("bean");
        initTitle();
        initViews();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        if (poster != null) {
            getHeadBar().setTitleText(poster.name);
        }
    }

    private void initViews() {
        coverImage = findViewById(R.id.res_image);

        priceText = findViewById(R.id.price);
        limitTimeText = findViewById(R.id.endtime);
        noteText = findViewById(R.id.note);
        categoryText = findViewById(R.id.category);
        nameText = findViewById(R.id.name);
        surplusText = findViewById(R.id.surplus_number);
        useCountText = findViewById(R.id.use_number);
        applyButton = findViewById(R.id.confirm_apply_poster);

        // With no poster there is no id to request, so the page stays blank and the apply button
        // only shows the data error toast.
        if (poster != null) {
            loadDetail();
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailBean != null && poster != null) {
                    // Zero or negative remaining uses block the application and show a toast
                    // instead.
                    if (detailBean.surplus_number > 0) {
                        Intent intent = new Intent(PosterListDetailActivity.this,
                                CommitPosterApplyActivity.class);
                        intent.putExtra("posterId", poster.id);
                        // The base price goes forward as the price to pay on the commit screen.
                        intent.putExtra("price", detailBean.base_price);
                        // Request code 100 is matched in onActivityResult.
                        startActivityForResultSafely(intent, 100);
                    } else {
                        ToastUtil.showToast("剩余使用次数不足,请申请其他类型");
                    }
                } else {
                    ToastUtil.showToast("数据异常，请重新进入页面");
                }
            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverItems.isEmpty()) return;
                ImagePicker.getInstance().setMultiMode(false);
                Intent intent1 = new Intent(PosterListDetailActivity.this, ImagePreviewDelActivity.class);
                intent1.putExtra("extra_image_items",
                        coverItems);
                intent1.putExtra("selected_image_position", 0);
                intent1.putExtra("extra_from_items", true);
                intent1.putExtra("isShowDel", false);
                startActivitySafely(intent1);
            }
        });
    }

    private void loadDetail() {
        HttpUtil.get("/api.php/api/poster/:id".replace(":id", poster.id),
                new JsonObjectCallback<PosterDetailBean>(PosterDetailBean.class) {
                    @Override
                    public void onSuccessParsed(PosterDetailBean data) {
                        detailBean = data;
                        bindData();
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

    private void bindData() {
        // The list is cleared before the null check, so a failed bind never leaves a stale cover
        // to preview.
        coverItems.clear();

        if (detailBean == null) return;

        if (detailBean.cover != null && !TextUtils.isEmpty(detailBean.cover)) {
            ImageItem item = new ImageItem();
            // A cover containing "http" is used as is; any other value has the CDN base prepended.
            item.path = detailBean.cover.contains("http") ? detailBean.cover : BaseApplication.getInstance().getCdnUrl() + detailBean.cover;
            coverItems.add(item);
            ViewHolder.loadBitmapImage(this, coverImage,
                    item.path);
        }

        priceText.setText("¥" + detailBean.base_price);
        // Reformats the limit time from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", keeping only the
        // date part.
        limitTimeText.setText(DateUtils.convertFormat(detailBean.limit_time,
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd"));
        noteText.setText(detailBean.note);

        categoryText.setText(detailBean.poster_category_title);
        nameText.setText(detailBean.name);
        // Remaining uses are shown with the 次 suffix, so a value of 3 reads "3次".
        surplusText.setText(detailBean.surplus_number + "次");
        // Appending "" turns the number into text; setText with a bare int would be read as a
        // string resource id.
        useCountText.setText(detailBean.use_number + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful commit closes this page and reports RESULT_OK upward; a cancelled
        // commit leaves the user here.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finishCurrent();
        }
    }
}
