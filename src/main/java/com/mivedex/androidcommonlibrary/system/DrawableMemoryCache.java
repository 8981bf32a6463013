/*
 * Keeps drawables in an LruCache whose byte budget is the heap limit divided by a factor. Each
 * drawable's size is measured from its bitmap form, and the least recently used drawables are
 * evicted once the total would pass the budget.
 */
package com.mivedex.androidcommonlibrary.system;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.mivedex.androidcommonlibrary.AndroidUtil;

/**
 * 图片内存缓存
 * 防止被gc回收，缓存只能放到静态或全局变量当中
 */
public class DrawableMemoryCache {
    public final static String TAG = "DrawableMemoryCache";
    private final LruCache<String, Drawable> mCache;

    /**
     * @param factor 应用占用的总内存（Mb）的倍数，例如，可用内存为64MB，那么缓存占用的内存即为 64/4 = 16MB
     */
    public DrawableMemoryCache(int factor) {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / factor);
        // Logged in KB, while the budget itself is in bytes.
        AndroidUtil.logDebug(TAG, "Cache Size:" + maxMemory / 1024);
        mCache = new LruCache<String, Drawable>(maxMemory) {
            @Override
            protected int sizeOf(String key, Drawable drawable) {
                // Calculate drawable size
                Bitmap bitmap = AndroidUtil.drawableToBitmap(drawable);
                // Bytes per row times rows: a 100×50 ARGB_8888 bitmap gives 400 × 50 = 20000
                // bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * 添加缓存
     *
     * @param key
     * @param drawable
     * @return
     */
    public Drawable put(String key, Drawable drawable) {
        if (key != null && drawable != null) {
            mCache.put(key, drawable);
        }
        return drawable;
    }

    /**
     * 读取缓存
     *
     * @param key
     * @return
     */
    public Drawable get(String key) {
        return mCache.get(key);
    }

    @Override
    public String toString() {
        // The percent is computed in long, since 30 MB × 100 would overflow int; integer division
        // truncates, so 12999 of 50000 bytes shows "25%".
        return "Items:" + mCache.snapshot().size() + ", " +
                "Size:" + mCache.size() / 1024 + ", " +
                "Max Size:" + mCache.maxSize() / 1024 + ", " +
                "Used:" + mCache.size() * 100L / mCache.maxSize() + "%";
    }
}
