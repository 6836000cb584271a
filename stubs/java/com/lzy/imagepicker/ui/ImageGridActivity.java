/*
 * Asks for the read permission, then queries MediaStore into images and shows them through
 * GridAdapter. Each tap goes to onImageClick, which either toggles the selected list or returns
 * one image, cropped by crop when the picker asks for that. The state lives in this activity and
 * in the ImagePicker singleton.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.FreeCropImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for ImagePicker's ImageGridActivity (the library is not served here): a grid of the device's
 * pictures (MediaStore, newest first, files that exist), built in code and shown through ImagePicker's ImageLoader.
 * <ul>
 * <li>Multi mode (ImagePicker.setMultiMode(true)): a tap selects or unselects, up to selectLimit in all;
 * the images passed in the extra "IMAGES" (ArrayList&lt;ImageItem&gt;) start selected and count
 * towards the limit; "完成" returns the selection.</li>
 * <li>Single mode: a tap returns that image; when ImagePicker.setCrop(true), it is first centre-cropped to
 * the aspect of outPutX:outPutY (a square for free crop CIRCLE_SQUARE), scaled to that size and saved as a
 * JPEG under cacheDir/ImagePicker/cropTemp/, whose path is returned.</li>
 * </ul>
 * The result is RESULT_CODE_ITEMS (1004) with the ArrayList&lt;ImageItem&gt; in EXTRA_RESULT_ITEMS
 * ("extra_result_items"); going back gives RESULT_CANCELED. No camera. Reading the pictures needs
 * READ_MEDIA_IMAGES (device and target API 33+) or else READ_EXTERNAL_STORAGE, asked for at run time.
 */
public class ImageGridActivity extends Activity {

    public static final String EXTRAS_IMAGES = "IMAGES";

    private static final int REQUEST_PERMISSION = 1;

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private ImagePicker picker;
    private GridAdapter adapter;
    private TextView doneButton;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        if (picker.isMultiMode()) {
            ArrayList<ImageItem> preset = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
            if (preset != null) {
                for (ImageItem item : preset) {
                    if (item != null && item.path != null && !selected.contains(item)) {
                        selected.add(item);
                    }
                }
            }
        }
        buildViews();
        String permission = readPermission();
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    /** READ_MEDIA_IMAGES when both the device and the app's target are API 33+. */
    private String readPermission() {
        return Build.VERSION.SDK_INT >= 33 && getApplicationInfo().targetSdkVersion >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void buildViews() {
        LinearLayout root = PickerScreen.page(this);
        LinearLayout bar = PickerScreen.bar(root);

        TextView title = PickerScreen.barText(this, "图片");
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        doneButton = PickerScreen.barText(this, "完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    returnResult(new ArrayList<>(selected));
                }
            }
        });
        doneButton.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.INVISIBLE);
        bar.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(PickerScreen.dp(this, 2));
        grid.setVerticalSpacing(PickerScreen.dp(this, 2));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to images because no camera cell is shown. The library
                // puts a camera cell first when showCamera is set.
                onImageClick(images.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
        doneButton.setEnabled(!selected.isEmpty());
        doneButton.setAlpha(selected.isEmpty() ? 0.5f : 1f);
    }

    private void loadImages() {
        images.clear();
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.path = path;
                item.name = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                item.mimeType = cursor.getString(5);
                item.addTime = cursor.getLong(6);
                images.add(item);
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "读取相册失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onImageClick(ImageItem item) {
        // In multi mode a tap on the picture toggles its selection here. In the library the tap
        // opens its preview screen, and selection goes through the cell's check box.
        if (picker.isMultiMode()) {
            if (selected.contains(item)) {
                selected.remove(item);
            } else if (selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                return;
            } else {
                selected.add(item);
            }
            updateDoneButton();
            adapter.notifyDataSetChanged();
            return;
        }
        ImageItem result = item;
        if (picker.isCrop()) {
            // The library hands the picked image to its interactive crop screen. Here crop chooses
            // the frame itself, with no step for the user.
            result = crop(item);
            if (result == null) {
                Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ArrayList<ImageItem> list = new ArrayList<>();
        list.add(result);
        returnResult(list);
    }

    private void returnResult(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    /** Centre-crops item to the output aspect, scales it to the output size and saves it as a JPEG. */
    private ImageItem crop(ImageItem item) {
        int outW = Math.max(1, picker.getOutPutX());
        int outH = Math.max(1, picker.getOutPutY());
        if (picker.isFreeCrop() && picker.getFreeCropMode() == FreeCropImageView.CropMode.CIRCLE_SQUARE) {
            outW = outH = Math.min(outW, outH);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // The largest centred rectangle of the output's aspect inside the image.
        int srcW = bounds.outWidth;
        int srcH = bounds.outHeight;
        int cropW = srcW;
        int cropH = (int) ((long) srcW * outH / outW);
        if (cropH > srcH) {
            cropH = srcH;
            cropW = (int) ((long) srcH * outW / outH);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cropW / (options.inSampleSize * 2) >= outW && cropH / (options.inSampleSize * 2) >= outH) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(item.path, options);
        if (source == null) {
            return null;
        }
        float scale = source.getWidth() / (float) srcW;
        int w = Math.max(1, Math.min(source.getWidth(), Math.round(cropW * scale)));
        int h = Math.max(1, Math.min(source.getHeight(), Math.round(cropH * scale)));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        Bitmap output = Bitmap.createScaledBitmap(cropped, outW, outH, true);

        File dir = new File(getCacheDir(), "ImagePicker/cropTemp");
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            out = new FileOutputStream(file);
            if (!output.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (java.io.IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        ImageItem result = new ImageItem();
        result.path = file.getAbsolutePath();
        result.name = file.getName();
        result.size = file.length();
        result.width = outW;
        result.height = outH;
        result.mimeType = "image/jpeg";
        result.addTime = System.currentTimeMillis();
        return result;
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImageGridActivity.this) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                ImageView image = new ImageView(ImageGridActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView check = new TextView(ImageGridActivity.this);
                check.setText("✓");
                check.setTextColor(Color.WHITE);
                check.setGravity(Gravity.CENTER);
                check.setBackgroundColor(Color.parseColor("#CC1AAD19"));
                cell.addView(check, new FrameLayout.LayoutParams(PickerScreen.dp(ImageGridActivity.this, 24), PickerScreen.dp(ImageGridActivity.this, 24), Gravity.TOP | Gravity.END));
            }
            ImageItem item = images.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            ImageLoader loader = picker.getImageLoader();
            if (loader != null) {
                loader.displayImage(ImageGridActivity.this, item.path, image, 0, 0);
            }
            cell.getChildAt(1).setVisibility(picker.isMultiMode() && selected.contains(item) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
