/*
 * Reads files from the APK assets of the current Unity activity and remembers, per path, whether
 * an asset could be opened. isAssetExists answers from that cache when it can, or else opens the
 * asset once to find out; getAssetBytes always rereads the asset and records the outcome in the
 * same cache, and getAssetString decodes those bytes as UTF-8. Cached entries are never removed,
 * only overwritten.
 */
package com.jalvero.android;

import android.app.Activity;
import android.content.res.AssetManager;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class AndroidHelper {
    /**
     * Shared by all lookups; a Hashtable also rejects null keys, so a null path throws.
     */
    static private Hashtable<String, Boolean> fileTable = new Hashtable<>();

    public static boolean isAssetExists(String path) {
        if(fileTable.containsKey(path)) {
            return fileTable.get(path);
        }
        // Needs UnityPlayer.currentActivity to be set before any lookup.
        Activity context = UnityPlayer.currentActivity;
         AssetManager mgr = context.getAssets();
        if(mgr != null) {
            try {
                InputStream is = mgr.open(path);
                try{
                    fileTable.put(path, true);
                    is.close();
                    return true;
                } catch (Exception e) {
                    fileTable.put(path, true);
                    // A failed close still reports the asset as present, and caches true, so the
                    // next lookup agrees.
                    return true;
                }
            }
            catch (Exception e1) {
                fileTable.put(path, false);
                return false;
            }
        }
        else {
            return false;
        }
    }

    public static byte[] getAssetBytes(String path) {
        Activity context = UnityPlayer.currentActivity;
        AssetManager mgr = context.getAssets();
        byte[] buffer = null;
        if(mgr != null) {
            try {
                InputStream is = mgr.open(path);
                // Reads the stream in chunks until end of stream, whatever available() reports.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = is.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
                buffer = out.toByteArray();
                is.close();

                fileTable.put(path, true);
            }
            catch (Exception e) {
                // A failed open or read caches false, and the method returns null.
                fileTable.put(path, false);
            }
        }

        return buffer;
    }

    /**
     * Returns an empty string both for a missing asset and for bytes that fail to decode.
     */
    public static String getAssetString(String path) {
        byte[] buffer = getAssetBytes(path);
        if(buffer!=null) {
            try {
                return new String(buffer, "utf-8");
            } catch (Exception e) {
                return "";
            }
        }

        return "";
    }
}
