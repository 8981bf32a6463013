/*
 * Stores bitmaps on disk in a DiskLruCache, one PNG file per entry, in the folder given by
 * AndroidUtil.getApplicationCacheDir. Every key is hashed to lowercase MD5 hex before a lookup,
 * write or presence check, so the same key always maps to the same entry name. The constructor
 * sets an availability flag that gates every method. A failed open or clear, or a call to close,
 * turns the flag off, after which methods return null, false or their input without touching disk.
 */
package com.mivedex.androidcommonlibrary.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.general.DigestUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 图片硬盘缓存
 * 先添加“<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>”到manifest.xml文件中
 */
public class BitmapDiskCache {
    public static final String TAG = "BitmapDiskCache";
    /**
     * Static, so all instances share one cache; building a new instance reopens it and replaces
     * this field for every instance.
     */
    private static DiskLruCache mCache;
    private static int BUFFER_SIZE = 256 * 1024;
    private boolean mIsAvailable; //缓存是否可用
    /**
     * Kept so clearCache can reopen the cache with the same version it was opened with.
     */
    private int mAppVersion;

    /**
     * 防止被gc回收，缓存只能放到静态或全局变量当中
     *
     * @param context         上下文
     * @param appVersion      应用版本
     * @param maxAllowedSize  缓存允许的最大字节数
     */
    public BitmapDiskCache(Context context, int appVersion, int maxAllowedSize) {
        try {
            // Opened with one value per entry, hence index 0 for every stream below; DiskLruCache
            // discards stored entries when appVersion differs from the version in its journal. Any
            // failure leaves the instance unavailable instead of throwing.
            mCache = DiskLruCache.open(new File(AndroidUtil.getApplicationCacheDir(context)), appVersion, 1, maxAllowedSize);
            mAppVersion = appVersion;
            mIsAvailable = true;
        } catch (Exception e) {
            mIsAvailable = false;
            AndroidUtil.logException(e);
        }
    }

    /**
     * 写入文件
     */
    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) {
        boolean result = false;
        try {
            OutputStream outputStream = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
            // PNG is lossless, so the quality of 100 has no effect; any exception is swallowed and
            // reported only as false, which makes put abort the edit.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 添加缓存
     *
     * @param key       键
     * @param bitmap    图片，非空
     * @return 缓存的图片
     */
    public Bitmap put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && mIsAvailable) {
            // Lowercasing the hex digest gives a 32-character name within the key pattern
            // DiskLruCache accepts.
            String hashKey = DigestUtil.getMD5String(key).toLowerCase(Locale.US);
            try {
                // edit returns null while another edit of this key is still open, and the put then
                // writes nothing.
                DiskLruCache.Editor editor = mCache.edit(hashKey);
                if (editor != null) {
                    if (writeBitmapToFile(bitmap, editor)) {
                        // The entry becomes readable only on commit after a complete write; abort
                        // drops a partial file, leaving any earlier value for the key in place.
                        mCache.flush();
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
            } catch (Exception e) {
                AndroidUtil.logException(e);
            }
        }
        return bitmap;
    }

    /**
     * 读取缓存
     *
     * @param key 键
     * @return 缓存的图片，不存在则为null
     */
    public Bitmap get(String key) {
        Bitmap bitmap = null;
        if (mIsAvailable) {
            String hashKey = DigestUtil.getMD5String(key).toLowerCase(Locale.US);
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = mCache.get(hashKey);
                if (snapshot != null) {
                    // Index 0 is the single value opened per entry; decodeStream returns null when
                    // the stored bytes are not a decodable image.
                    InputStream inputStream = snapshot.getInputStream(0);
                    if (inputStream != null) {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
                        bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    }
                }
            } catch (Exception e) {
                AndroidUtil.logException(e);
            } finally {
                // Closing in finally releases the file stream whether decoding succeeded or threw.
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
        return bitmap;
    }

    /**
     * 通过key判断是否在缓存中
     *
     * @param key
     * @return
     */
    public boolean containsKey(String key) {
        boolean result = false;
        if (mIsAvailable) {
            String hashKey = DigestUtil.getMD5String(key).toLowerCase(Locale.US);
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = mCache.get(hashKey);
                if (snapshot != null) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                AndroidUtil.logException(e);
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
        return result;
    }

    /**
     * 清理所有缓存，如果删除失败则无效因为缓存已经被关闭
     */
    public void clearCache() {
        if (mIsAvailable) {
            try {
                // delete also closes the cache, so it is opened again, empty, in the same folder
                // and with the same limit.
                File directory = mCache.getDirectory();
                long maxSize = mCache.getMaxSize();
                mCache.delete();
                mCache = DiskLruCache.open(directory, mAppVersion, 1, maxSize);
            } catch (Exception e) {
                // A failed delete or reopen disables the instance for good, since the cache may
                // already be closed.
                mIsAvailable = false;
                AndroidUtil.logException(e);
            }
        }
    }

    /**
     * 获取缓存文件夹位置
     *
     * @return
     */
    public File getCacheFolder() {
        return mIsAvailable ? mCache.getDirectory() : null;
    }

    /**
     * 关闭缓存
     */
    public void close() {
        if (mIsAvailable) {
            try {
                // Cleared first so the instance stays disabled even if flush or close throws.
                mIsAvailable = false;
                mCache.flush();
                mCache.close();
            } catch (Exception e) {
                AndroidUtil.logException(e);
            }
        }
    }
}
