/*
 * A Glide bitmap transformation that rounds the corners. The radius is given in dp and converted
 * to pixels once, in the constructor, and that pixel radius is what identifies the transformation
 * to Glide's caches.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 圆角变换 , radius 单位 dp
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.velvonex.sdk.utils.GlideRoundTransform";
    private final int radiusPx;

    public GlideRoundTransform(Context context, int radius) {
        this.radiusPx = DensityUtil.dip2px(context, radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class id plus the radius as four big-endian bytes keeps disk-cached results for
        // different radii apart; for example, 16 px adds the bytes 00 00 00 10.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode depend only on radiusPx, so two instances with the same pixel radius
        // share memory-cache entries.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }
}
