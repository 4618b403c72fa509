/*
 * loadImage filters the URL, starts a new thread per call that runs download, and hands a decoded
 * bitmap back to the main thread. download returns null on any failure, so the caller simply
 * leaves the ImageView unchanged. There is no cache: loading the same URL again downloads it
 * again.
 */
package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an http(s) image into an ImageView: downloads and decodes on a worker thread, sets the
 * bitmap on the main thread. Other URLs (empty, data:) set nothing.
 */
public class ImageLoader {

    /**
     * Applied to connect and to read separately.
     */
    private static final int TIMEOUT_MS = 15000;

    public static void load(Activity activity, String url, ImageView imageView) {
        loadImage(activity, url, imageView);
    }

    public static void loadImage(final Activity activity, final String url, final ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                Runnable setBitmap = new Runnable() {
                    @Override
                    public void run() {
                        // Skips the set once the activity is finishing or destroyed; with a null
                        // activity there is no such check.
                        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                };
                if (activity != null) {
                    activity.runOnUiThread(setBitmap);
                } else {
                    // Without an activity, the bitmap is posted through a Handler on the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(setBitmap);
                }
            }
        }, "ImageLoader").start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect ends as a non-200 status.
            connection.setInstanceFollowRedirects(true);
            int status = connection.getResponseCode();
            // Only 200 counts. Any other status, 304 for example, is logged and returns null.
            if (status != HttpURLConnection.HTTP_OK) {
                L.e("ImageLoader", "HTTP " + status + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and that null reaches the
                // caller like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            L.e("ImageLoader", "load " + url + ": " + e.toString());
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including early returns and exceptions.
                connection.disconnect();
            }
        }
    }
}
