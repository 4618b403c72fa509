// Stand-in for com.soundcloud.android.crop.FileUtils, a class camera/CameraManager calls
// (copyFile(String, String), getPath(Context, Uri)) that no published android-crop version has;
// written from those calls.
package com.soundcloud.android.crop;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the file at srcPath over dstPath, creating dstPath's folder when missing.
     */
    public static void copyFile(String srcPath, String dstPath) throws IOException {
        if (srcPath == null || dstPath == null) {
            throw new IOException("copyFile: no path (" + srcPath + " -> " + dstPath + ")");
        }
        File dst = new File(dstPath);
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            CropUtil.closeSilently(in);
            CropUtil.closeSilently(out);
        }
    }

    /**
     * A file system path for a picked Uri (see CropUtil.getFromMediaUri); null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        File file = CropUtil.getFromMediaUri(context, context.getContentResolver(), uri);
        return file == null ? null : file.getAbsolutePath();
    }
}
