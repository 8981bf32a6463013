/*
 * Keeps bitmaps in memory in an LruCache whose budget is a fraction of the VM heap limit, counted
 * in bytes of bitmap data. The least recently used bitmaps are evicted once the total would exceed
 * that budget.
 */
package com.mivedex.androidcommonlibrary.system;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 图片内存缓存
 * 防止被gc回收，缓存只能放到静态或全局变量当中
 *
 * SDK缓存单位是byte，使用bitmap.getByteCount()来获取图片的大小
 */
public class BitmapMemoryCache {
    public final static String TAG = "BitmapMemoryCache";
    private final LruCache<String, Bitmap> mCache;

    /**
     * @param factor 应用占用的总内存（Mb）的倍数，例如，可用内存为64MB，那么缓存占用的内存即为 64/4 = 16MB
     */
    public BitmapMemoryCache(final int factor) {
        // Heap limit divided by factor: a 256 MB limit with factor 8 gives 33554432 bytes. A
        // factor of 0 throws ArithmeticException.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / factor);
        AndroidUtil.logDebug(TAG, "Cache Size:" + AndroidUtil.getSizeString(maxMemory));
        mCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Calculate bitmap size
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * 添加缓存
     *
     * @param key
     * @param bitmap
     * @return
     */
    public Bitmap put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            // Null keys or bitmaps are skipped because LruCache rejects them with
            // NullPointerException.
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * 读取缓存
     *
     * @param key
     * @return
     */
    public Bitmap get(String key) {
        return mCache.get(key);
    }

    @Override
    public String toString() {
        // Percent is size over max size: 8 MB used of 32 MB gives 0.25, formatted as "25%".
        return "Items:" + mCache.snapshot().size() + ", " +
                "Size:" + AndroidUtil.getSizeString(mCache.size()) + ", " +
                "Max Size:" + AndroidUtil.getSizeString(mCache.maxSize()) + ", " +
                "Used:" + NumberFormat.getPercentInstance(Locale.US).format((double) mCache.size() / mCache.maxSize());
    }
}
