/*
 * Keeps string pairs in one process-wide instance that is created on first use. Every accessor is
 * synchronized, so a value put by one thread is seen by a later get on another.
 */
package com.velvonex.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存 , 在界面之间传递输入框内容 ; 进程结束即清空
 */
public class CacheUtil {

    private static CacheUtil mInstance;
    private final Map<String, String> cache = new HashMap<>();

    private CacheUtil() {
    }

    public static synchronized CacheUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CacheUtil();
        }
        return mInstance;
    }

    /**
     * @return 没有时返回 null
     */
    public synchronized String getValue(String key) {
        return cache.get(key);
    }

    public synchronized void setValue(String key, String value) {
        cache.put(key, value);
    }

    public synchronized void remove(String key) {
        cache.remove(key);
    }
}
