/*
 * Static helpers built on Context, Environment and system services, with no shared state. Path
 * helpers resolve the app's external files folder, its external cache folder or a public storage
 * folder, and can optionally create a subfolder. They return the absolute path of that folder or
 * of a file name inside it, without creating the file. The recorder and camera file helpers build
 * on the cache variant. Other helpers clear the cache folder, read device and SIM identifiers,
 * resolve media paths from content URIs, and check for an installed package, a camera, the SDK
 * level or a running service.
 */
package com.mivedex.androidcommonlibrary.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.io.FileUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 设备相关
 */
public class EnvironmentUtil {
    private static final String TAG = "EnvironmentUtil";

    /**
     * 获取应用存储路径
     * @param context       上下文
     * @return              应用存储路径
     */
    public static String getApplicationFileDir(Context context, String filesType) {
        // filesType selects a subfolder such as Environment.DIRECTORY_PICTURES; null gives the
        // root of the app's external files folder.
        File applicationFileDir = context.getExternalFilesDir(filesType);
        return applicationFileDir.getAbsolutePath();
    }

    /**
     * 获取应用缓存路径
     * @param context       上下文
     * @return              应用缓存路径
     */
    public static String getApplicationCacheDir(Context context) {
        File applicationCacheDir = context.getExternalCacheDir();
        return applicationCacheDir.getAbsolutePath();
    }

    /**
     * 获取应用存储文件
     * @param context       上下文
     * @param dirName       子文件夹名称
     * @param fileName      文件名称
     * @return              应用存储文件
     */
    public static String getApplicationFileName(Context context, String filesType, String dirName, String fileName) {
        // With dirName "docs" and fileName "a.txt" the result is <external files>/docs/a.txt; with
        // fileName null it is the folder path itself.
        File applicationFileDir = context.getExternalFilesDir(filesType);
        File applicationFileSubDir = applicationFileDir; //子文件夹
        if (dirName != null) {
            applicationFileSubDir = new File(applicationFileDir, dirName);
            // mkdirs also makes missing parents and does nothing when the folder exists; only
            // folders are created, never the file.
            applicationFileSubDir.mkdirs();
        }

        String resultFileString = null;
        if (fileName != null) {
            File applicationFile = new File(applicationFileSubDir, fileName);
            resultFileString = applicationFile.getAbsolutePath();
        } else {
            resultFileString = applicationFileSubDir.getAbsolutePath();
        }
        return resultFileString;
    }

    /**
     * 获取应用缓存文件
     * @param context       上下文
     * @param dirName       子文件夹名称
     * @param fileName      文件名称
     * @return              应用缓存文件
     */
    public static String getApplicationCacheName(Context context, String dirName, String fileName) {
        // Same dirName and fileName rules as getApplicationFileName, rooted at the external cache
        // folder.
        File applicationCacheDir = context.getExternalCacheDir();
        File applicationCacheSubDir = applicationCacheDir; //子文件夹
        if (dirName != null) {
            applicationCacheSubDir = new File(applicationCacheDir, dirName);
            applicationCacheSubDir.mkdirs();
        }

        String resultFileString = null;
        if (fileName != null) {
            File applicationCache = new File(applicationCacheSubDir, fileName);
            resultFileString = applicationCache.getAbsolutePath();
        } else {
            resultFileString = applicationCacheSubDir.getAbsolutePath();
        }
        return resultFileString;
    }

    /**
     * 获取公共存储路径
     * @return              公共存储路径
     */
    public static String getPublicFileDir(String filesType) {
        // Public folder for the given type, shared with other apps; it is not created here.
        File publicFileDir = Environment.getExternalStoragePublicDirectory(filesType);
        return publicFileDir.getAbsolutePath();
    }

    /**
     * 获取公共存储文件
     * @param dirName       子文件夹名称
     * @param fileName      文件名称
     * @return              公共存储文件
     */
    public static String getPublicFileName(String filesType, String dirName, String fileName) {
        // Follows the same dirName and fileName rules as getApplicationFileName.
        File publicFileDir = Environment.getExternalStoragePublicDirectory(filesType);
        File publicFileSubDir = publicFileDir; //子文件夹
        if (dirName != null) {
            publicFileSubDir = new File(publicFileDir, dirName);
            publicFileSubDir.mkdirs();
        }

        String resultFileString = null;
        if (fileName != null) {
            File publicFile = new File(publicFileSubDir, fileName);
            resultFileString = publicFile.getAbsolutePath();
        } else {
            resultFileString = publicFileSubDir.getAbsolutePath();
        }
        return resultFileString;
    }

    /**
     * 清理应用的缓存文件夹
     * @param context       上下文
     */
    public static void clearApplicationCacheDir(Context context) {
        // Only the children are deleted and the cache folder itself is kept; a missing folder or a
        // plain file at that path leaves nothing to do.
        File applicationCacheDir = context.getExternalCacheDir();
        if (applicationCacheDir != null && applicationCacheDir.exists() && applicationCacheDir.isDirectory()) {
            File[] cachedFiles = applicationCacheDir.listFiles();
            // Subfolders are deleted with their contents; a folder that cannot be listed is skipped.
            if (cachedFiles != null) {
                for (File file : cachedFiles) {
                    FileUtil.deleteFileVB(file);
                }
            }
        }
    }

    /**
     * 获取设备标识符
     * @param context       上下文
     * @return              设备标识符
     */
    public static String getAndroidID(Context context) {
        // Read directly from secure settings on each call, with no caching.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取mac地址
     * @param context
     * @return
     */
    public static String getMacAddress(Context context){
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = null;
        if (info != null) {
            // Stays null when WifiManager reports no connection info.
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    /**
     * 获取IMEI
     * @param context       上下文
     * @return              IMEI
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The TelephonyManager identifier calls in this class need the READ_PHONE_STATE
        // permission; without it they throw SecurityException.
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取手机IMSI
     * @param context       上下文
     * @return              手机IMSI
     */
    public static String getIMSI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取手机号码
     * @param context       上下文
     * @return              手机号码
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The number comes from the SIM and can be null or empty when the SIM does not store it.
        return telephonyManager.getLine1Number();
    }

    /**
     * 获取SIM卡序列号
     * @param context       上下文
     * @return              SIM卡序列号
     */
    public static String getSimSerial(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * 根据字符串产生唯一的id号
     *
     * @param string    要转化的字符串
     * @return          唯一id号
     */
    public static String getUUID(String string) {
        String uuidString = null;
        try {
            // Name-based UUID from the MD5 of the UTF-8 bytes, so the same string always yields
            // the same UUID; a null string throws inside the try and the method returns null.
            uuidString = UUID.nameUUIDFromBytes(string.getBytes("UTF-8")).toString();
        } catch (Exception e) {
            AndroidUtil.logException(e);
        }
        return uuidString;
    }

    /**
     * 每个应用内存限制（Mb）
     * @param context
     * @return
     */
    public static int getActivityMemory(Context context) {
        // Normal per-app heap limit in megabytes, for example 128; an app granted a large heap can
        // use more than this value.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * 创建录音文件
     *
     * @param context
     * @param resetFile
     * @return
     */
    public static File getRecorderAudioFile(Context context, boolean resetFile) {
        // Path is <external cache>/audio/recorder.3gp; the audio folder is created, but the file
        // is not.
        File recorderAudioFile = new File(getApplicationCacheName(context, "audio", "recorder.3gp"));
        // With resetFile the previous recording is deleted so the caller starts from a missing
        // file; otherwise an existing file is returned as it is.
        if (resetFile && recorderAudioFile.exists()) {
            recorderAudioFile.delete();
        }
        return recorderAudioFile;
    }

    /**
     * 创建拍照文件
     *
     * @param context
     * @param resetFile
     * @return
     */
    public static File getCameraImageFile(Context context, boolean resetFile) {
        // Same pattern under picture/camera.jpg.
        File cameraImageFile = new File(getApplicationCacheName(context, "picture", "camera.jpg"));
        if (resetFile && cameraImageFile.exists()) {
            cameraImageFile.delete();
        }
        return cameraImageFile;
    }

    /**
     * 创建拍视频文件
     *
     * @param context
     * @param resetFile
     * @return
     */
    public static File getCameraVideoFile(Context context, boolean resetFile) {
        // Same pattern under movie/camera.3gp.
        File cameraVideoFile = new File(getApplicationCacheName(context, "movie", "camera.3gp"));
        if (resetFile && cameraVideoFile.exists()) {
            cameraVideoFile.delete();
        }
        return cameraVideoFile;
    }

    /**
     * 获取图片真实路径
     * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE"/>
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealImagePath(Context context, Uri uri) {
        // The MediaStore DATA column holds the file path of the media item.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // query gives null when no provider answers; the path is then null too.
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        String imagePath = null;
        // Only the first row is read, so an empty result leaves the path null; the cursor is
        // closed before returning.
        if (cursor.moveToFirst()) {
            imagePath = cursor.getString(0);
        }
        cursor.close();
        return imagePath;
    }

    /**
     * 获取视频真实路径
     * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE"/>
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealVideoPath(Context context, Uri uri) {
        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        // As in getRealImagePath, a null cursor or a result with no rows gives null.
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        String videoPath = null;
        if (cursor.moveToFirst()) {
            videoPath = cursor.getString(0);
        }
        cursor.close();
        return videoPath;
    }

    /**
     * 判断是否安装了应用
     *
     * @param context       上下文
     * @param packageName   包名
     * @return              是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean packageInstalled = false;
        try {
            // Flags 0 ask for basic package info only; every exception is logged and leaves the
            // result false.
            PackageManager packageManager = context.getPackageManager();
            // 未安装时抛出NameNotFoundException
            packageManager.getPackageInfo(packageName, 0);
            packageInstalled = true;
        } catch (Exception e) {
            AndroidUtil.logException(e);
        }
        return packageInstalled;
    }

    /**
     * 检测是否有相机设备
     *
     * @param context
     * @return
     */
    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
        // camera reports false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 是否支持Executor线程池，Android 3.0开始支持
     * @return
     */
    public static boolean isExecutorEligible() {
        boolean eligible = false;
        // HONEYCOMB is API level 11, so levels 11 and up return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            eligible = true;
        } else {
            eligible = false;
        }
        return eligible;
    }

    /**
     * 判断服务是否存活
     *
     * @param context
     * @param pkgname
     * @param serviceName
     * @return
     */
    public static boolean isServiceRunning(Context context, String pkgname, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {

            // Integer.MAX_VALUE puts no cap on how many running services are returned.
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
            if (list != null) {
                for (ActivityManager.RunningServiceInfo info : list) {
                    // Both names must match exactly; serviceName must be the fully qualified class
                    // name, as ComponentName.getClassName returns it.
                    if (pkgname.equals(info.service.getPackageName()) && serviceName.equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
