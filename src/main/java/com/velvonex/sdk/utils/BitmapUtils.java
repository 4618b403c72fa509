/*
 * Image helpers: drawing a laid-out View into a new ARGB_8888 bitmap, inserting a bitmap into the
 * media store, and loading a URL into an ImageView with Glide.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {

    /**
     * 把 View 当前的样子画到一张 Bitmap 上 (截图)
     */
    public static Bitmap getBitmap(View view) {
        // The View must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存到系统相册
     *
     * @return 是否保存成功
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        String name = "velvonex_" + System.currentTimeMillis();
        // insertImage returns null when the insert fails, and the caller sees that as false.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        return url != null;
    }

    public static void glideImageview(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
