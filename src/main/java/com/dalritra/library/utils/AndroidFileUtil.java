/*
 * Builds per-app directory paths and creates them on demand. getAndroidCacheDir takes the
 * external-storage base <root>/Android/data/<package>/ when external storage is mounted, else the
 * app's internal cache directory, then appends the given name and a separator and calls mkdirs.
 * The package name comes from ContextInject.app and is read once during static initialisation, so
 * that field must be set before this class is first touched.
 */
package com.dalritra.library.utils;

import android.os.Environment;

import com.dalritra.library.ContextInject;

import java.io.File;

/**
 * Android系统下文件路径的统一管理
 *  <br>路径规则:  SD卡上:/sdcard/Android/data/[包名]/[子目录名]<br>
 *
 */
public class AndroidFileUtil {

    private static final String ROOT_DIR = "Android/data/" + getPackageName();

    private static String getPackageName() {
        return ContextInject.app.getPackageName();
    }

    /**
     * SDCard根目录下 该app所在文件夹下的子路径
     *
     * @param name
     * @return String
     */
    public static String getAndroidCacheDir(String name) {
        StringBuilder s = new StringBuilder();
        if (isSDCardAvailable()) {
            s.append(getExternalStoragePath());
        } else {
            s.append(getCachePath());
        }
        // Example: with storage mounted and name "img", the result is <external
        // root>/Android/data/<package>/img/, always ending in a separator so callers can append
        // file names directly.
        s.append(name).append(File.separator);
        createDirs(s.toString());
        return s.toString();
    }

    /**
     * SDCard是否存在
     *
     * @return boolean
     */
    private static boolean isSDCardAvailable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 创建目录
     *
     * @param target
     * @return boolean
     */
    private static boolean createDirs(String target) {
        File file = new File(target);
        // An existing directory short-circuits, because mkdirs returns false when there is nothing
        // to create.
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * 获取sdcard目录
     */
    private static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + ROOT_DIR + File.separator;

    }

    /**
     * 获取系统缓存目录
     *
     * @return String
     */
    private static String getCachePath() {
        File rootPath = ContextInject.app.getCacheDir();
        if (rootPath == null) {
            return null;
        }
        return rootPath.getAbsolutePath() + "/";
    }


}
