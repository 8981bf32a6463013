/*
 * Stores drawables on disk in a DiskLruCache folder named DrawableDiskCache under the app's
 * external files directory. Each entry is one PNG made by converting the drawable to a bitmap, and
 * reads decode that PNG and wrap it in a BitmapDrawable using the context's resources. Keys are
 * hashed to MD5 hex before every operation. The constructor sets an availability flag that gates
 * every method. A failed open or clear, or a call to close, turns the flag off, and methods then
 * return null, false or their input unchanged.
 */
package com.mivedex.androidcommonlibrary.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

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
 * 先添加“<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />”到manifest.xml文件中
 */
public class DrawableDiskCache {
    public static final String TAG = "DrawableDiskCache";
    /**
     * Static: every DrawableDiskCache instance uses the cache opened most recently, separate from
     * the one in BitmapDiskCache.
     */
    private static DiskLruCache mCache;
    /**
     * A 256 KB buffer used for both the write stream and the read stream.
     */
    private static int BUFFER_SIZE = 256 * 1024;
    private boolean mIsAvailable; //缓存是否可用
    /**
     * Remembered for reopening the cache after clearCache.
     */
    private int mAppVersion;
    /**
     * Held so get can build BitmapDrawables with this context's resources, which set their display
     * density.
     */
    private Context mContext; //上下文，用于获取资源

    /**
     * 防止被gc回收，缓存只能放到静态或全局变量当中
     *
     * @param context         上下文
     * @param appVersion      应用版本
     * @param maxAllowedSize  缓存允许的最大字节数
     */
    public DrawableDiskCache(Context context, int appVersion, int maxAllowedSize) {
        mContext = context;
        try {
            // One value per entry, written and read at index 0; a failure to open leaves the
            // instance unavailable instead of throwing.
            mCache = DiskLruCache.open(new File(context.getExternalFilesDir(null), "DrawableDiskCache"), appVersion, 1, maxAllowedSize);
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
    private boolean writeDrawableToFile(Drawable drawable, DiskLruCache.Editor editor) {
        boolean result = false;
        try {
            OutputStream outputStream = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
            // Only a bitmap can be compressed, so the drawable is converted first; any exception
            // here is swallowed and reported as false, which makes put abort.
            Bitmap bitmap = AndroidUtil.drawableToBitmap(drawable);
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
     * @param drawable  图片，非空
     * @return 缓存的图片
     */
    public Drawable put(String key, Drawable drawable) {
        if (key != null && drawable != null && mIsAvailable) {
            // Lower-cased as in BitmapDiskCache, since the disk cache only accepts lowercase keys.
            String hashKey = DigestUtil.getMD5String(key).toLowerCase(Locale.US);
            try {
                // A null editor means another edit of this key is still open, and the put is
                // skipped without error.
                DiskLruCache.Editor editor = mCache.edit(hashKey);
                if (editor != null) {
                    if (writeDrawableToFile(drawable, editor)) {
                        // The entry is committed only after a full write; abort discards a partial
                        // file so readers never see it.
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
        // Returned whether or not it was stored.
        return drawable;
    }

    /**
     * 读取缓存
     *
     * @param key 键
     * @return 缓存的图片，不存在则为null
     */
    public Drawable get(String key) {
        Drawable drawable = null;
        if (mIsAvailable) {
            String hashKey = DigestUtil.getMD5String(key).toLowerCase(Locale.US);
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = mCache.get(hashKey);
                if (snapshot != null) {
                    InputStream inputStream = snapshot.getInputStream(0);
                    if (inputStream != null) {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
                        // The decoded bitmap is wrapped with the context's resources; the snapshot
                        // is closed in finally whether decoding succeeds or throws.
                        drawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(bufferedInputStream));
                    }
                }
            } catch (Exception e) {
                AndroidUtil.logException(e);
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
        return drawable;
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
                // Presence means DiskLruCache has a readable entry; the snapshot is opened only
                // for this test and never read.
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
                // A failed delete or reopen disables the instance, since the cache may already be
                // closed.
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
