/*
 * Draws a view into a bitmap, writes it as a JPEG to a given or newly generated path on external
 * storage, and hands the bitmap and path to an optional callback. captureView drives the steps. It
 * calls createImageFilePath only when no path is given, and saveBitmapAsJpeg for the write.
 */
package com.common.lib.eightdroughtutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotUtils {

    /**
     * Returns an empty string when external storage is not mounted. Otherwise it returns a path
     * named Image plus a seconds-resolution timestamp, so two calls within the same second give
     * the same path.
     */
    public static String createImageFilePath() {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            long time = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            String fileName = String.format("Image%s.jpg", format.format(new Date(time)));

            File externalDir = Environment.getExternalStorageDirectory();

            path = String.format("%s/%s", externalDir.getPath(), fileName);
            File file = new File(path);
            if (!file.exists()) {
                try {
                    // A failure to create the file is only printed, and the path is still
                    // returned.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return path;
        }
        return path;
    }

    public static void saveBitmapAsJpeg(Bitmap bitmap, String filePath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 70;
        // The whole JPEG is built in memory at quality 70 first, so its size can be logged before
        // the bytes reach the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // The stream is closed in the finally block, even if write throws.
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            fos.write(baos.toByteArray());
            Logger.debug("compressAndGenImage--->文件大小：" + baos.size() + "，压缩比例：" + options);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * 截图
     *
     * @param view
     * @param filePath 为空时自动创建
     */
    public static void captureView(View view, String filePath, ScreenshotCallback callback) {
        if (null == view) {
            Logger.error("view is null");
            return;
        }

        // Bitmap.createBitmap throws IllegalArgumentException when the view has zero width or
        // height, for example before its first layout.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The view is laid out at its current position and measured size.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        if (TextUtils.isEmpty(filePath)) {
            filePath = createImageFilePath();
        }
        // An empty path from createImageFilePath makes FileOutputStream throw
        // FileNotFoundException. That is an IOException, so it is printed here.
        try {
            //压缩为JPEG并写入文件
            saveBitmapAsJpeg(bmp, filePath);
            Logger.debug("--->截图保存地址：" + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callback runs even when saving failed, and it receives the bitmap and the path that
        // was tried.
        if (null != callback) {
            callback.onCaptured(bmp, filePath);
        }
    }

    static public interface ScreenshotCallback {
        public void onCaptured(Bitmap bitmap, String filePath);
    }
}
