/*
 * Merchant showcase editor: it fetches the exhibit record from /api.php/exhibit, keeps it in
 * editorData, and renders its banner carousel, image grid and introduction text. Buttons open the
 * banner, location, introduction, VR and service-phone screens. Every RESULT_OK return, whatever
 * the request code, triggers a fresh fetch, so changes made on those screens appear here.
 * bindEditorData turns the raw path lists into BannerBean and ImageItem objects and prefixes grid
 * paths with the application's CDN base. The carousel's loop starts in onResume and stops in
 * onPause.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.BannerBean;
import com.evtenix.preschooleducation.bean.EditorBean;
import com.evtenix.preschooleducation.image.ImagePickerAdapter;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.BannerViewHolder;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;

public class ShowEditorActivity extends BaseActivity implements View.OnClickListener, ImagePickerAdapter.OnItemClickListener {
    private BannerViewPager<BannerBean, BannerViewHolder> bannerPager;
    private TextView                                         addBannerButton;
    private LinearLayout    emptyImageLayout;

    private TextView   vrButton;
    private TextView   servicePhoneButton;
    private TextView   locationButton;
    private TextView   introduceButton;
    private TextView              introText;
    private RecyclerView          imageList;

    /**
     * Last parsed exhibit record; null until the first fetch succeeds, which the VR and location
     * actions check for.
     */
    private EditorBean editorData;
    private ImagePickerAdapter imageAdapter;
    /**
     * Passed to imageAdapter at construction, then refilled and handed to setItems in
     * bindEditorData.
     */
    private ArrayList<ImageItem>           imageItems  = new ArrayList<>();
    /**
     * Holds banner paths as received, without the CDN prefix; the add-banner action adds the
     * prefix when it builds its own list.
     */
    private ArrayList<BannerBean> bannerItems = new ArrayList<>();

    private void loadEditorData() {
        HttpUtil.get("/api.php/exhibit", new JsonObjectCallback<EditorBean>(EditorBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(EditorBean data) {
                // Stored before binding, so later button handlers read the same record that is on
                // screen.
                editorData = data;
                bindEditorData();
            }
        });
    }

    private void initTitleBar() {
        getHeadBar().setTitleText("展示编辑");
        getHeadBar().setLeftVisible(true);
    }

    /**
     * Sets auto-play, looping, page margins and a reveal width given in dp and converted to
     * pixels, then creates the carousel over bannerItems. It runs again on every fetch that
     * returns banners, so the carousel is rebuilt with the new list each time.
     */
    private void initBanner() {
        BannerViewPager<BannerBean, BannerViewHolder> mViewPager = bannerPager;
        mViewPager.setInterval(3000);
        mViewPager.setCanLoop(true);
        mViewPager.setAutoPlay(true);
        mViewPager.setIndicatorVisibility(8);
        mViewPager.setPageMargin(DensityUtil.dp2px(this, 15.0F));
        mViewPager.setRevealWidth(DensityUtil.dp2px(this, 108.0F));
        mViewPager.setPageStyle(8);
        mViewPager.setPageMargin(20);
        mViewPager.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                      @Override
                      public void onPageClick(int position) {
                          final BannerBean itemData = bannerPager.getList()
                                                                                               .get(position);
                      }
                  });
        mViewPager.setHolderCreator(new com.zhpan.bannerview.holder.HolderCreator<BannerViewHolder>() {
                      @Override
                      public BannerViewHolder createViewHolder() {
                          return new BannerViewHolder();
                      }


                  });
        mViewPager.create(bannerItems);
    }

    private void initViews() {
        bannerPager = this.findViewById(R.id.banner_view);
        addBannerButton = findViewById(R.id.tv_add_banner);
        emptyImageLayout = findViewById(R.id.image_empty_layout);
        vrButton = findViewById(R.id.tv_vr);
        servicePhoneButton = findViewById(R.id.tv_service_phone);
        locationButton = findViewById(R.id.tv_location);
        introduceButton = findViewById(R.id.tv_introduce);
        introText = findViewById(R.id.tv_intro);
        imageList = findViewById(R.id.rv_image);
        addBannerButton.setOnClickListener(this);
        vrButton.setOnClickListener(this);
        servicePhoneButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        introduceButton.setOnClickListener(this);
        imageAdapter = new ImagePickerAdapter(this, imageItems, 5, false);
        imageAdapter.setOnItemClickListener(this);
        // Three-column grid; item taps come back to onItemClick.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        imageList.setLayoutManager(layoutManager);
        imageList.setHasFixedSize(true);
        imageList.setAdapter(imageAdapter);
        // The empty-image placeholder is hidden here, and nothing in this class shows it again.
        emptyImageLayout.setVisibility(View.GONE);
        // The fetch starts last, after the adapter and listeners exist, because binding writes
        // into them.
        loadEditorData();

    }

    /**
     * bannerItems is cleared first, even when editorData is null. banner and img must be non-null
     * lists, since isEmpty is called on them directly. An empty banner list hides the carousel,
     * while an empty img list leaves the grid's current items in place. Grid paths become the CDN
     * base plus the relative path, so base B and path a.jpg give Ba.jpg.
     */
    private void bindEditorData() {
        bannerItems.clear();
        if (editorData != null) {
            if (!editorData.banner.isEmpty()) {
                bannerPager.setVisibility(View.VISIBLE);
                for (String bannerUrl : editorData.banner) {
                    BannerBean bannerData = new BannerBean();
                    bannerData.picture = bannerUrl;
                    bannerItems.add(bannerData);
                }
                initBanner();
            } else {
                bannerPager.setVisibility(View.GONE);
            }

            if (!editorData.img.isEmpty()) {
                imageItems.clear();
                for (String imgUrl : editorData.img) {
                    ImageItem item = new ImageItem();
                    item.path = BaseApplication.getInstance().getCdnUrl() + imgUrl;
                    imageItems.add(item);
                }
                imageAdapter.setItems(imageItems, false);
            }
            introText.setText(editorData.intro);
        }
    }

    /**
     * Passes the stored coordinates so the map picker opens at the saved location. Does nothing
     * until editorData is loaded.
     */
    private void openLocationPicker() {
        if (editorData == null) {
            return;
        }
        Intent intent = new Intent(this, MapLocationChooseActivity.class);
        intent.putExtra("latitude", editorData.latitude);
        intent.putExtra("longitude", editorData.longitude);
        // Request code 401; a RESULT_OK return reloads the record through onActivityResult.
        startActivityForResultSafely(intent, 401);
    }

    /**
     * Opens the image library's preview screen at the tapped image, with deletion hidden. getItems
     * must return an ArrayList, because the result is cast to one for the Intent extra. A
     * RESULT_OK return under code 704 also reloads the record.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ImagePreviewDelActivity.class);
        intent.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getItems());
        intent.putExtra("selected_image_position", position);
        intent.putExtra("extra_from_items", true);
        intent.putExtra("isShowDel", false);
        startActivityForResultSafely(intent, 704);
    }


    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so a successful return from any screen started for a
        // result reloads the whole record.
        if (resultCode == RESULT_OK) {
            loadEditorData();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == addBannerButton) {
            intent = new Intent(this, AddBannerActivity.class);
            // The banners already saved seed the list, as full URLs that AddBanner sends back as they are.
            ArrayList<ImageItem> saved = new ArrayList<>();
            // Before the first fetch bannerItems is empty, so an empty list is sent.
            for (BannerBean banner : bannerItems) {
                ImageItem item = new ImageItem();
                item.path = BaseApplication.getInstance().getCdnUrl() + banner.picture;
                saved.add(item);
            }
            intent.putExtra("selImageList", saved);
            startActivityForResultSafely(intent, 402);
        } else if (v == vrButton) {
            // An unloaded record and a blank vr_link both show the same toast.
            if (editorData == null || TextUtils.isEmpty(editorData.vr_link)) {
                ToastUtil.showToast("该商户未发放VR功能，请联系平台");
            } else {
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", editorData.vr_link);
                startActivitySafely(intent);
            }
        } else if (v == servicePhoneButton) {
            intent = new Intent(this, ServicePhoneActivity.class);
            startActivitySafely(intent);

        } else if (v == locationButton) {
            // When this returns true the picker opens now; otherwise only
            // onRequestPermissionsResult, under the same request code 100, can open it.
            boolean hasPermission = PermissionUtil.requestPermission(currentActivity, Manifest.permission.ACCESS_FINE_LOCATION, 100, "请您授予定位的权限,否则无法获取您的位置");
            if (hasPermission) {
                openLocationPicker();
            }
        } else if (v == introduceButton) {
            // Request code 403; a RESULT_OK return reloads the record.
            startActivityOfForResult(AddBusinessIntroduceActivity.class, 403);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance()
                       .getUserInfo();
        setContentView(R.layout.activity_show_editor);
        initTitleBar();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel loop is halted while the screen is paused and restarted in onResume.
        if (bannerPager != null)
            bannerPager.stopLoop();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single-result answer to request 100 is handled; the grant is checked again
        // through PermissionUtil before the picker opens, and any other outcome shows a toast.
        if (requestCode == 100 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                openLocationPicker();
            } else {
                ToastUtil.showToast("没有授予获取位置的权限,无法进行定位");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerPager != null)
            bannerPager.startLoop();
    }

}
