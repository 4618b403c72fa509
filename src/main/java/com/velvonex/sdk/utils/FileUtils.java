/*
 * Reads text bundled with the app, from assets or raw resources, and decodes it as UTF-8 through
 * the shared readText loop. getAssetsFile passes IO failures on to its caller, while the other two
 * methods log them and return null or leave the view unchanged.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    /**
     * assets 根目录下的文件名 ; 读取失败返回 null
     */
    public static List<String> getAssetsFilePaths(Context context) {
        try {
            String[] names = context.getAssets().list("");
            // Arrays.asList gives a fixed-size list over the array, so callers cannot add or
            // remove names.
            return names == null ? null : Arrays.asList(names);
        } catch (IOException e) {
            Log.e("getAssetsFilePaths error " + e.getMessage());
            return null;
        }
    }

    /**
     * 读取 assets 中的文本文件 (UTF-8)
     */
    public static String getAssetsFile(Context context, String fileName) throws IOException {
        InputStream inputStream = context.getAssets().open(fileName);
        try {
            return readText(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * 读取 raw 资源中的文本并显示到 TextView
     */
    public static void getRawTextToView(Context context, int rawRes, TextView textView) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(rawRes);
            textView.setText(readText(inputStream));
        } catch (Exception e) {
            Log.e("getRawTextToView error " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readText(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The bytes are decoded only once all chunks are collected, so a multi-byte UTF-8
        // character split across two 4096-byte reads stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
