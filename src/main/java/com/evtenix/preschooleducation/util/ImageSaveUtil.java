/*
 * Saves an image into the shared picture folder, taken either by downloading a URL or by drawing a
 * view onto a white bitmap. Each public entry first resolves an Activity and the storage write
 * permission, then queueSave shows one shared progress dialog, counts the save as pending and puts
 * it on a single background thread. There the task copies its url and view into static fields, and
 * saveRunnable decodes or captures the bitmap and writes it as a UUID-named PNG. It then posts a
 * success or failure text to the handler, which toasts it and closes the dialog once no saves
 * remain pending. url, view, bitmap, context, dialog and pending are static, so every caller
 * shares them.
 */
package com.evtenix.preschooleducation.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSaveUtil {

    /**
     * Holds the result text of the latest save and is overwritten by each run before it is sent.
     */
    private static String message = "失败";
    private static Context context;
    private static ProgressDialog dialog;
    private static View view;
    private static String url;
    private static Bitmap bitmap;
    /**
     * Saves queued but not yet reported to the handler: two back-to-back saves give 2, the first
     * result brings it to 1 with the dialog still showing, and the second brings it to 0 and
     * closes the dialog.
     */
    private static int pending;

    /**
     * Built with no explicit Looper, so it runs on the thread that loads the class; the toast and
     * the dialog dismiss happen there.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each save sends exactly one message, success or failure, so the decrement balances
            // the increment in queueSave.
            pending--;
            if (pending <= 0 && dialog != null) {
                dialog.dismiss();
            }

            String result = (String) msg.obj;
            AppLogger.debug("DownImageUtil" + result);
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        }
    };

    private static Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A non-empty url takes precedence; the view path is used only when url is empty,
                // as saveViewImage passes "".
                if (!TextUtils.isEmpty(url)) {
                    // 从链接下载图片
                    URL bitUrl = new URL(url);
                    InputStream in = bitUrl.openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } else if (view != null) {
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    view.setDrawingCacheBackgroundColor(Color.WHITE);
                    bitmap = captureView(view);
                }
                // A null bitmap here, for example when the stream could not be decoded, makes
                // saveBitmapToFile throw and is reported as a failure.
                saveBitmapToFile(bitmap);
                message = "图片保存成功！";
            } catch (IOException e) {
                message = "图片保存失败！";
                e.printStackTrace();
            } catch (Exception e1) {
                message = "图片保存失败！";
                e1.printStackTrace();
            }
            // Sent after both success and failure so the pending count always reaches zero.
            handler.sendMessage(handler.obtainMessage(0, message));
        }
    };

    /** Runs the saves of saveImage and saveViewImage one after another, each with its own url or view (the statics hold the running one). */
    private static final ExecutorService saver = Executors.newSingleThreadExecutor();

    public static void saveImage(Context context, final String url) {
        Activity activity = getActivity(context);
        if (activity == null) {
            ToastUtil.showToast("保存失败!");
            return;
        }

        // When permission is missing this only starts the request and returns, so the user must
        // start the save again after granting it.
        if (!PermissionUtil.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, "图片保存需要读写文件权限，请您授予存储文件的权限,然后重新保存")) {
            return;
        }
        queueSave(context, url, null);
    }

    /** Queues one save of url or, when url is empty, of view, under the one shared progress dialog. */
    private static void queueSave(Context context, final String url, final View view) {
        // The last caller's context is kept for the handler's toasts and for the scanner broadcast
        // of every queued save.
        ImageSaveUtil.context = context;
        // One dialog for saves started back to back (a poster record's several images)
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
        }
        // Incremented before the task is queued, so a fast result cannot drop the count below the
        // saves still waiting.
        pending++;
        saver.execute(new Runnable() {
            @Override
            public void run() {
                // The arguments are copied into the statics on the worker thread just before the
                // run, so a save queued meanwhile cannot replace them mid-task.
                ImageSaveUtil.url = url;
                ImageSaveUtil.view = view;
                saveRunnable.run();
            }
        });
    }

    /**
     * 根据context获取Activity
     */
    private static Activity getActivity(Context context) {
        // Walks the ContextWrapper chain: an Activity is returned at once, a wrapper is unwrapped
        // through getBaseContext(), and a context that is neither, such as the base of the
        // Application, ends the walk with null.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return getActivity(contextWrapper.getBaseContext());
        } else {
            return null;
        }
    }

    /**
     * 截图
     *
     * @param view 需要截图的view
     * @return 返回bitmap 如果先view未绘制完成截图出来的Bitmap将为空，即报错没有高宽的原因
     */
    private static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view with zero width or height makes createBitmap throw IllegalArgumentException,
        // which saveRunnable's Exception branch turns into the failure toast.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        // The view is laid out at its own size at the origin before drawing, so it draws at the
        // bitmap's top-left corner.
        view.layout(0, 0, width, height);
        view.draw(c);
        return b;
    }

    /**
     * 保存图片文件
     *
     * @param bitmap 保存的bitmap
     */
    private static void saveBitmapToFile(Bitmap bitmap) throws Exception {
        File file;
        // The DCIM folder on external storage is used when it is mounted, otherwise the system
        // data directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(),
                    "/DCIM/");
        } else {
            file = Environment.getDataDirectory();
        }

        if (file == null) {
            throw new Exception("创建文件失败!");
        }
        // A random UUID name means repeated saves of the same image never overwrite each other.
        String fileName = UUID.randomUUID().toString() + ".png";
        File saveFile = new File(file, fileName);   //定义要保存的文件名

        // The bitmap is checked only after the target path is chosen, but before any file is
        // opened, so a failed decode leaves no empty file.
        if (bitmap == null) {
            throw new Exception("图片解码失败!");
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));       //构建输出流
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);  //将 bitmap 压缩成PNG编码，质量为100%存储
        bos.flush();    //刷新此缓冲区的输出流
        bos.close();    //关闭此输出流并释放与此流有关的所有系统资源
        if (view != null) {
            view.destroyDrawingCache();//记得释放 防止内存溢出
        }

        // 通知系统相册刷新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(saveFile));
        context.sendBroadcast(intent);
    }

    /**
     * 保存view的截图
     */
    public static void saveViewImage(Context context, View view) {
        Activity activity = getActivity(context);
        if (activity == null) {
            ToastUtil.showToast("保存失败!");
            return;
        }

        if (!PermissionUtil.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, "图片保存需要读写文件权限，请您授予存储文件的权限,然后重新保存")) {
            return;
        }
        queueSave(context, "", view);
    }
}
