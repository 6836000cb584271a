/*
 * Collects the teacher's health-certificate images, uploads every new local image from this step
 * and the cached earlier steps, then sends the teacher record. Earlier steps' data come from
 * SharedPrefs keys. The health list is written to its own key when the user leaves backwards. On
 * submit, each image path containing "http" is treated as already on the server and kept as a
 * CDN-relative value, and every other path is uploaded as a file. All upload callbacks share one
 * counter, and the callback that reaches the total sends a POST when adding or a PUT when editing.
 * On success every cache key is cleared and RESULT_OK is returned with a finish flag.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.TeacherCertificationBean;
import com.evtenix.preschooleducation.bean.TeacherDetailBean;
import com.evtenix.preschooleducation.bean.TeacherDetailPushDto;
import com.evtenix.preschooleducation.image.ImagePickerAdapter;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives taps from the health image grid and opens either the image picker or the
 * preview-and-delete screen.
 */
public class AddTeacherEndStepActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {

    /**
     * Comes from the "teacherPushDto" cache and stays null if nothing was cached, in which case
     * the upload results are never copied into it.
     */
    private TeacherDetailPushDto pushDto; // 正式提交的数据
    /**
     * Starts as an empty list so the isEmpty checks work before anything is restored. onCreate may
     * replace it with the cached list, and the adapter is handed this same list object.
     */
    private ArrayList<ImageItem> healthImages = new ArrayList<>(); // 健康证明
    /**
     * Stays null unless "teacherHeadList" holds data; only the first kept or uploaded portrait is
     * sent.
     */
    private ArrayList<ImageItem> portraitImages;         // 头像列表（上一步带过来）
    /**
     * Stays null unless cached; entries that are null or have no imageItem are skipped at submit.
     */
    private ArrayList<TeacherCertificationBean> professionImages; // 职业认证
    private ArrayList<TeacherCertificationBean> trainImages;      // 资质培训
    private TeacherDetailBean detailBean;

    private RecyclerView imageRecycler;
    private TextView prevButton;
    private TextView submitButton;

    private ImagePickerAdapter imageAdapter;
    private ImagePicker imagePicker;

    // 计数器，等所有图片上传完再发
    private int uploadDone = 0;
    /**
     * Set once before any upload starts. It must count every queued file, because only the
     * callback whose uploadDone equals it triggers the request.
     */
    private int uploadTotal = 0;

    // 上传后的结果
    private ArrayList<String> portraitUrls = new ArrayList<>();
    /**
     * Mixes beans passed through unchanged for images already on the server with new beans built
     * from upload keys. Cleared at the start of every submit.
     */
    private ArrayList<TeacherCertificationBean> certificates = new ArrayList<>();
    private ArrayList<TeacherCertificationBean> trainList = new ArrayList<>();
    private ArrayList<String> healthyUrls = new ArrayList<>();

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher_end_step);

        // A non-null detailBean means an existing teacher is being edited. It decides the title,
        // PUT versus POST, and where the initial health images come from.
        detailBean = (TeacherDetailBean) getIntent().getSerializableExtra("detailBean");

        // 恢复健康证明缓存
        String savedHealthy = SharedPrefs.getString2(this, "teacherHealthyList");
        // The cached health list takes priority over detailBean, so edits made before going back
        // are kept.
        if (!TextUtils.isEmpty(savedHealthy)) {
            healthImages = JsonUtils.parseArray(savedHealthy, ImageItem.class);
        }

        // 恢复之前步骤的缓存数据
        restoreCachedData();

        // ImagePicker is a shared singleton, so the limit of 5 and multi-select are set again here
        // for the health grid.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setSelectLimit(5);
        imagePicker.setMultiMode(true);

        // Both calls rely on detailBean and the restored lists, so they must run after the reads
        // above.
        initHeadBar2();
        initViews();
    }

    private void initHeadBar2() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText(detailBean == null ? "添加教师" : "修改教师");
        headBar.setShadowVisible(true);
        headBar.setLeftVisible(false);
        headBar.setLeft2Visible(true);
        headBar.setLeft2Text("上一步");
        headBar.setLeft2TextColor(Color.parseColor("#333333"));
        headBar.setLeft2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the health list before closing so onCreate can restore it when this screen
                // opens again.
                saveHealthyAndFinish();
            }
        });
    }

    private void initViews() {
        ImageView closeIcon = findViewById(R.id.iv_close);
        prevButton = findViewById(R.id.tv_prev);
        submitButton = findViewById(R.id.tv_submit);
        imageRecycler = findViewById(R.id.rv_images);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHealthyAndFinish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the health images are required here; portraits and certificates are not
                // checked.
                if (healthImages.isEmpty()) {
                    ToastUtil.showToast("请添加健康证明图片");
                    return;
                }

                submit();
            }
        });

        // An empty health list falls back to detailBean's URLs. Each branch builds the grid
        // exactly once.
        if (healthImages == null || healthImages.isEmpty()) {
            loadHealthyImages();
        } else {
            initImageGrid();
        }
    }

    private void submit() {
        // Cleared because an earlier submit may have partly filled these lists.
        portraitUrls.clear();
        certificates.clear();
        trainList.clear();
        healthyUrls.clear();
        // 用简单计数器：总共需要上传多少文件
        // 区分新图（需要上传）和已有图（直接用URL）
        ArrayList<File> portraitFiles = new ArrayList<>();
        ArrayList<File> healthFiles = new ArrayList<>();
        HashMap<String,File> professionFileMap = new HashMap<>();
        HashMap<String,File> trainFileMap = new HashMap<>();
        // Holds single-entry maps for certificates whose name repeats, since a name-keyed map
        // keeps one file per name.
        ArrayList<HashMap<String,File>> professionExtraMaps = new ArrayList<>();
        ArrayList<HashMap<String,File>> trainExtraMaps = new ArrayList<>();

        uploadDone = 0;
        uploadTotal = 0;

        // 头像
        if (portraitImages != null && !portraitImages.isEmpty()) {
            for (ImageItem item : portraitImages) {
                // A path containing "http" is already uploaded, so the CDN base is stripped. A
                // path made of the CDN base followed by img/1.jpg is stored as img/1.jpg.
                if (item.path.contains("http")) {
                    portraitUrls.add(item.path.replace(BaseApplication.getInstance().getCdnUrl(),""));
                } else {
                    portraitFiles.add(new File(item.path));
                }
            }
        }

        // 健康证明
        if (healthImages != null && !healthImages.isEmpty()) {
            for (ImageItem item : healthImages) {
                if (item.path.contains("http")) {
                    healthyUrls.add(item.path.replace(BaseApplication.getInstance().getCdnUrl(),""));
                } else {
                    healthFiles.add(new File(item.path));
                }
            }
        }

        // 职业认证
        if (professionImages != null && !professionImages.isEmpty()) {
            for (TeacherCertificationBean c : professionImages) {
                if(c==null || c.imageItem==null)continue;
                if(c.imageItem.path.contains("http")){
                    // The whole bean is kept unchanged because its image is already on the server.
                    certificates.add(c);
                }else {
                    File file = new File(c.imageItem.path);
                    putCertificateFile(professionFileMap,professionExtraMaps,c.name,file);
                }

            }
        }

        // 资质培训
        if (trainImages != null && !trainImages.isEmpty()) {
            for (TeacherCertificationBean t : trainImages) {
                if(t==null || t.imageItem==null)continue;
                if(t.imageItem.path.contains("http")){
                    trainList.add(t);
                }else {
                    File file = new File(t.imageItem.path);
                    putCertificateFile(trainFileMap,trainExtraMaps,t.name,file);
                }
            }
        }

        // 如果没有新图需要上传，直接提交
        if (portraitFiles.isEmpty() && professionFileMap.isEmpty() && professionExtraMaps.isEmpty() && trainFileMap.isEmpty() && trainExtraMaps.isEmpty() && healthFiles.isEmpty()) {
            if(detailBean == null){
                postNewTeacher();
            }else {
                updateTeacher();
            }
            return;
        }

        // 需要上传文件
        uploadTotal = portraitFiles.size() + professionFileMap.size() + professionExtraMaps.size() + trainFileMap.size() + trainExtraMaps.size() + healthFiles.size();

        // 上传头像
        uploadFiles(portraitFiles,portraitUrls);
        // 上传健康证明
        uploadFiles(healthFiles,healthyUrls);
        // 上传职业认证
        uploadCertificates(professionFileMap,certificates);
        for (HashMap<String,File> extra : professionExtraMaps) {
            uploadCertificates(extra,certificates);
        }

        // 上传资质培训
        uploadCertificates(trainFileMap,trainList);
        for (HashMap<String,File> extra : trainExtraMaps) {
            uploadCertificates(extra,trainList);
        }

    }



    /**
     * Copies the upload results into pushDto and PUTs it to the teacher path with detailBean.id in
     * place of :id. It needs detailBean to be non-null.
     */
    private void updateTeacher() {
        if (pushDto != null) {
            pushDto.certificate = certificates;
            pushDto.train = trainList;
            pushDto.healthy = healthyUrls;
            // If there is no kept or uploaded portrait, pushDto keeps whatever portrait value was
            // cached.
            if (!portraitUrls.isEmpty()) {
                pushDto.portrait = portraitUrls.get(0);
            }
        }

        HttpUtil.put("/api.php/teacher/:id".replace(":id",detailBean.id),
                pushDto, new NetCallback() {
                    @Override
                    public void handleData(String res) {
                        ToastUtil.showToast("修改成功");
                        // Removes every cache key the form uses, so the next add starts blank.
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherPushDto");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherHeadList");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherProfessionList");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherTrainList");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherHealthyList");
                        Intent intent = new Intent();
                        intent.putExtra("finish", true);
                        // Returns RESULT_OK with finish=true to the activity that started this
                        // one.
                        setResult(RESULT_OK, intent);
                        finishCurrent();
                    }

                    @Override
                    public void onRequestStart() {
                        showDialog();
                    }

                    @Override
                    public void onRequestDone() {
                        closeMyDialog();
                    }
                });
    }



    /**
     * Same steps as updateTeacher, except the DTO is POSTed to the collection path to create a
     * teacher.
     */
    private void postNewTeacher() {
        if (pushDto != null) {
            pushDto.certificate = certificates;
            pushDto.train = trainList;
            pushDto.healthy = healthyUrls;
            if (!portraitUrls.isEmpty()) {
                pushDto.portrait = portraitUrls.get(0);
            }
        }

        HttpUtil.post("/api.php/teacher",
                pushDto, new NetCallback() {
                    @Override
                    public void handleData(String res) {
                        ToastUtil.showToast("添加成功");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherPushDto");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherHeadList");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherProfessionList");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherTrainList");
                        SharedPrefs.remove(AddTeacherEndStepActivity.this, "teacherHealthyList");
                        Intent intent = new Intent();
                        intent.putExtra("finish", true);
                        setResult(RESULT_OK, intent);
                        finishCurrent();
                    }

                    @Override
                    public void onRequestStart() {
                        showDialog();
                    }

                    @Override
                    public void onRequestDone() {
                        closeMyDialog();
                    }
                });
    }

    private void saveHealthyAndFinish() {
        // Stores the current list as JSON under teacherHealthyList; onCreate reads it back from
        // the same key.
        SharedPrefs.putString(this, "teacherHealthyList", JsonUtils.toJsonString(healthImages));
        finishCurrent();
    }

    /**
     * Rebuilds the health list from detailBean. Relative paths get the CDN base prepended so they
     * display and are later recognised as already uploaded. Blank entries are dropped, and in add
     * mode the grid starts empty.
     */
    private void loadHealthyImages() {
        healthImages.clear();
        if (detailBean != null && detailBean.healthy != null && !detailBean.healthy.isEmpty()) {
            for (String url : detailBean.healthy) {
                if (!TextUtils.isEmpty(url)) {
                    ImageItem item = new ImageItem();
                    item.path = url.contains("http") ? url : (BaseApplication.getInstance().getCdnUrl() + url);
                    healthImages.add(item);
                }
            }
        }
        initImageGrid();
    }

    /**
     * Uploads each file to /api.php/upload as form field "file". Each response key is added to
     * results and counted.
     */
    private void uploadFiles(ArrayList<File> files,ArrayList<String> results) {
        for (File file : files) {
            HttpUtil.uploadFile("/api.php/upload", "file", file, new NetCallback() {
                @Override
                public void handleData(String res) {
                    // Only a response with a non-empty "key" adds a result and counts toward the
                    // total; anything else adds nothing.
                    String key = JsonUtils.toJsonObject(res).getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        results.add(key);
                        uploadDone++;
                        // The counter is shared by every upload kind, so whichever counted
                        // callback brings it to the total sends the request.
                        if (uploadDone == uploadTotal) {
                            if(detailBean == null){
                                postNewTeacher();
                            }else {
                                updateTeacher();
                            }
                        }
                    }
                }

                @Override
                public void onRequestStart() { showDialog(); }

                @Override
                public void onRequestDone() { closeMyDialog(); }
            });
        }
    }

    /**
     * New certificate files are keyed by certificate name. A later certificate whose name is
     * already in the map is kept in its own map, so every file is uploaded and counted.
     */
    private static void putCertificateFile(HashMap<String,File> files,ArrayList<HashMap<String,File>> extraMaps,String name,File file) {
        // For names A, A, B: the first A and B go into files, and the second A gets its own extra
        // map. That makes three uploads and three counts.
        if (files.containsKey(name)) {
            HashMap<String,File> extra = new HashMap<>();
            extra.put(name,file);
            extraMaps.add(extra);
        } else {
            files.put(name,file);
        }
    }

    /**
     * Each uploaded file becomes a new bean carrying only the certificate name and the returned
     * key as img. Other fields of the local bean are not copied.
     */
    private void uploadCertificates(HashMap<String,File> files,ArrayList<TeacherCertificationBean> results) {
        for (Map.Entry<String,File> map : files.entrySet()) {
            // Captured per entry so each callback labels its result with its own certificate name.
            final String  name = map.getKey();
            HttpUtil.uploadFile("/api.php/upload", "file", map.getValue(), new NetCallback() {
                @Override
                public void handleData(String res) {
                    String key = JsonUtils.toJsonObject(res).getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        TeacherCertificationBean c = new TeacherCertificationBean();
                        c.name = name;
                        c.img = key;
                        results.add(c);
                        uploadDone++;
                        if (uploadDone == uploadTotal) {
                            if(detailBean == null){
                                postNewTeacher();
                            }else {
                                updateTeacher();
                            }
                        }
                    }
                }

                @Override
                public void onRequestStart() { showDialog(); }

                @Override
                public void onRequestDone() { closeMyDialog(); }
            });
        }
    }

    /**
     * Reads the four keys written by earlier steps. Any missing key leaves its field null, and the
     * null checks in submit then skip that group.
     */
    private void restoreCachedData() {
        String pushJson = SharedPrefs.getString2(this, "teacherPushDto");
        String headListJson = SharedPrefs.getString2(this, "teacherHeadList");
        String profJson = SharedPrefs.getString2(this, "teacherProfessionList");
        String trainJson = SharedPrefs.getString2(this, "teacherTrainList");

        if (!TextUtils.isEmpty(pushJson)) {
            pushDto = JsonUtils.parseObject(pushJson, TeacherDetailPushDto.class);
        }
        if (!TextUtils.isEmpty(headListJson)) {
            portraitImages = JsonUtils.parseArray(headListJson, ImageItem.class);
        }
        if (!TextUtils.isEmpty(profJson)) {
            professionImages = JsonUtils.parseArray(profJson, TeacherCertificationBean.class);
        }
        if (!TextUtils.isEmpty(trainJson)) {
            trainImages = JsonUtils.parseArray(trainJson, TeacherCertificationBean.class);
        }
    }

    private void initImageGrid() {
        // The adapter shares healthImages and shows at most 5 items with an add tile, laid out in
        // 3 columns.
        imageAdapter = new ImagePickerAdapter(this, healthImages, 5, true);
        imageAdapter.setOnItemClickListener(this);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setAdapter(imageAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent;
        int reqCode;
        // -1 表示点击了“添加”按钮
        if (position != -1) {
            intent = new Intent(this, ImagePreviewDelActivity.class);
            // The preview gets the adapter's current items and sends back the list left after any
            // deletions.
            intent.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getItems());
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            intent.putExtra("isShowDel", true);
            reqCode = 704;
        } else {
            intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("IMAGES", healthImages);
            reqCode = 703;
        }
        startActivityForResultSafely(intent, reqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS from the picker (703) replaces the list with the new selection.
        // RESULT_CODE_BACK from the preview (704) replaces it with what remains. Both refill the
        // same list object, so the adapter and the saved cache see one list.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.
                        getSerializableExtra("extra_result_items");
                if (requestCode == 703) {
                    if (images != null) {
                        healthImages.clear();
                        healthImages.addAll(images);
                        imageAdapter.setItems(healthImages, true);
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == 704) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    healthImages.clear();
                    healthImages.addAll(images);
                    imageAdapter.setItems(healthImages, true);
                }
            }
        }
        AppLogger.debug("返回数据===" + JsonUtils.toJsonString(healthImages));
    }

    @Override
    public void onBackPressed() {
        saveHealthyAndFinish();
        super.onBackPressed();
    }
}
