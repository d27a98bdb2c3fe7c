/*
 * Static and instance helpers for file-system work: /mnt prefix tweaks, existence checks,
 * directory creation, recursive deletion, copying, moving, suffix lookup, Java object
 * serialisation to files, and path joining. Many methods report failure by returning false or null
 * instead of throwing, after printing or dropping the exception. getFolders and getParentPath are
 * instance methods; getFolders lists visible subdirectories through DirFilter and orders them with
 * sort.
 */
package com.dalritra.library.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil {
    /**
     * Fixed once at class load with a trailing slash; getParentPath falls back to it, and addmnt
     * decides from its prefix.
     */
    public static String ROOTPATH = Environment.getExternalStorageDirectory().getPath() + "/";
    static String TAG = "file";
    String mCurFolder;

    public static String delmnt(String path) {
        // Drops the first four characters when the path starts with "/mnt", e.g. "/mnt/sdcard/a"
        // becomes "/sdcard/a".
        if (path.startsWith("/mnt"))
            return path.substring(4);
        return path;
    }

    public static String addmnt(String path) {
        // Prepends "/mnt" only when ROOTPATH starts with it and the path does not, e.g.
        // "/sdcard/a" becomes "/mnt/sdcard/a"; otherwise the path comes back unchanged.
        if (ROOTPATH.startsWith("/mnt")) {
            if (!path.startsWith("/mnt"))
                return "/mnt" + path;
        }
        return path;
    }

    public static boolean isExist(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns null for a null, empty or missing path, or when listing or sorting fails; otherwise
     * it returns the names of non-hidden subdirectories in case-insensitive order.
     */
    public String[] getFolders(String path) {
        String[] f = null;
        try {
            File file = null;
            if (path == null || "".equals(path))
                file = null;
            else
                file = new File(path);

            if ((file != null) && (file.exists())) {
                DirFilter dirFilter = new DirFilter();
                f = file.list(dirFilter);
                f = sort(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f;
    }

    public static boolean createParentDir(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        // An existing path counts as success only if it is a directory; an existing regular file
        // gives false.
        if (file.exists()) {
            if (file.isDirectory()) {
                return true;
            } else {
                return false;
            }
        }
        // Only the parent is created, not the path itself, so this prepares a location for a file
        // about to be written.
        File parent = new File(path).getParentFile();
        return parent.isDirectory() || parent.mkdirs();
    }

    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        if (!file.exists()) {
            // When the first mkdirs fails but the directory exists now, for example one created
            // concurrently, the result is true; otherwise mkdirs is tried once more and its result
            // returned.
            if (!file.mkdirs()) {
                if (!file.exists())
                    return file.mkdirs();
            }
        }
        return true;
    }

    /**
     * 取路径中最后一个"/"之前的那一级目录名
     */
    public static String getFolderName(String path) {
        // Example: "/a/b/c.txt" gives parent "/a/b" and then "b". The path must contain a slash,
        // or substring(0, -1) throws.
        String parent = path.substring(0, path.lastIndexOf("/"));
        return parent.substring(parent.lastIndexOf("/") + 1, parent.length());
    }

    public String getParentPath(String currentPath) {
        // Example: an existing "/sdcard/a/b" gives "/sdcard/a/". A null or missing path, a parent
        // that does not exist, or a parent equal to "/" all fall back to ROOTPATH.
        String path = ROOTPATH;
        File file;
        try {
            if (currentPath != null) {
                file = new File(currentPath);
                if (file.exists()) {
                    path = file.getParent() + "/";
                    file = new File(path);
                    if (file.exists() && (!file.getPath().equals("")) && (!file.getPath().equals("/")))
                        return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ROOTPATH;
        }

        return ROOTPATH;
    }

    public String[] sort(String[] f) {
        try {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < f.length; i++) {
                list.add(f[i]);
            }
            // The case-sensitive sort runs first, and the bubble sort below is stable, so names
            // that differ only in case keep that order. Example: ["b","A","a"] becomes
            // ["A","a","b"]. A null array throws at f.length, and the catch turns that into a null
            // result.
            Collections.sort(list);
            String[] str = list.toArray(new String[f.length]);
            String v;
            for (int i = 0; i < str.length; i++) {
                for (int j = 0; j < str.length - 1; j++) {
                    if ((str[j].compareToIgnoreCase(str[j + 1]) > 0))
                    {
                        v = str[j + 1];
                        str[j + 1] = str[j];
                        str[j] = v;
                    }
                }
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static boolean cleanFile(String tmpPath) {
        try {
            File file = new File(tmpPath);
            // Deletes only the regular files directly inside the directory, leaving subdirectories
            // and their contents. Returns true once the loop has run, whatever each delete
            // returned, and false for a path that is not a directory.
            if (file.isDirectory()) {
                File[] f = file.listFiles();
                for (File i : f) {
                    if (i.isFile())
                        i.delete();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean delFile(File file) {
        // Refuses directories; for anything else it returns File.delete's result, which is false
        // for a missing file.
        if (file.isDirectory())
            return false;
        return file.delete();
    }

    public static boolean delFile(String fpath) {
        if (TextUtils.isEmpty(fpath))
            return false;
        File file = new File(fpath);
        if (!file.exists())
            return false;
        return file.delete();
    }

    public static boolean delDir(File dir) {
        // Deletes files and recurses into subdirectories depth first, then removes dir itself.
        // Returns true whenever dir existed as a directory, without checking the individual delete
        // results.
        if (dir == null || !dir.exists() || dir.isFile())
            return false;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                delDir(file);// 递归的方式删除文件夹
        }
        dir.delete();
        return true;
    }

    public static boolean copyFile(File sour, File aim) {
        int byteread = 0; // 读取的字节数
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            if (sour.isDirectory())
                return false;
            // Parent directories of the target are created first so the output stream can open a
            // file in a new location.
            aim.getParentFile().mkdirs();
            in = new FileInputStream(sour);
            out = new FileOutputStream(aim);
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1. The finally block flushes and closes
            // both streams on every exit path, including the early return for a directory source,
            // where both are still null.
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static String getCachePath(Context context) {
        String path = null;
        if (context == null)
            return path;
        // Returns the app-specific external cache directory path, or null when context is null or
        // no external cache directory is available.
        File dir = context.getExternalCacheDir();
        if (dir != null)
            path = dir.getPath();
        return path;
    }

    /**
     * Keeps existing, non-hidden subdirectories for getFolders through the two-argument accept;
     * the one-argument overload accepts any directory, hidden ones included.
     */
    public static class DirFilter implements FilenameFilter {
        public boolean accept(File file) {
            return file.isDirectory();
        }

        @Override
        public boolean accept(File dir, String filename) {
            try {
                File file = new File(dir + "/" + filename);
                if (file.exists() && file.isDirectory()
                        && !file.isHidden())
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static void delFolder(String folderPath) {
        // delFolder and delAllFile recurse into each other: delAllFile empties a directory and,
        // for each subdirectory, calls itself and then delFolder, and delFolder removes the
        // now-empty directory. Exceptions are printed, not rethrown.
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            File myFilePath = new File(folderPath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();
        }
    }

    public static void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // The separator check avoids doubling it when path already ends with one, e.g. "/x/"
            // plus "a" gives "/x/a" rather than "/x//a".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);
            }
        }
    }

    public static boolean moveFile(String path, String moveTo) {
        return moveFile(new File(path), moveTo);
    }

    public static boolean moveFile(File c, String moveTo) {
        // Creates the target directory if needed and never overwrites: it returns false when an
        // entry of the same name already exists there, otherwise it returns the result of
        // renameTo.
        createDir(moveTo);
        File n = new File(moveTo + "/" + c.getName());
        if (n.exists())
            return false;
        return c.renameTo(n);
    }

    /**
     * 子文件夹是否有指定后缀的文件。不查找多层目录
     */
    public static boolean hasSubfileForSuffix(String folderPath, String suffix) {
        if (TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(suffix)) {
            return false;
        }
        File folder = new File(folderPath);
        if (!folder.exists() || !folder.isDirectory()) {
            return false;
        }
        String[] subfiles = folder.list();
        if (subfiles == null || subfiles.length < 1) {
            return false;
        }
        for (String subfile : subfiles) {
            if (TextUtils.isEmpty(subfile)) {
                continue;
            }
            File subf = new File(folderPath, subfile);

            if (!subf.exists() || subf.isDirectory()) {
                continue;
            }
            // Both sides are lower-cased, so a folder holding "A.JPG" matches suffix ".jpg";
            // subdirectories are skipped even when their names match.
            if (subfile.toLowerCase().endsWith(suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes obj with Java serialization, replacing any existing file. Objects that are not
     * Serializable make writeObject throw, and the method then returns false.
     */
    public static boolean writeObject(String path, Object obj) {
        FileOutputStream fo = null;
        boolean result = false;
        try {
            File f = new File(path);
            fo = new FileOutputStream(f);
            ObjectOutputStream os = new ObjectOutputStream(fo);
            os.writeObject(obj);
            os.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                fo.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when the file is missing, cannot be read, or cannot be deserialised, and also
     * when the stored object is null; exceptions are dropped silently, so a null result does not
     * say which case occurred.
     */
    public static Object readObject(String path) {
        FileInputStream fi = null;
        Object obj = null;
        try {
            File f = new File(path);
            if (!f.exists()) {
                return null;
            }
            fi = new FileInputStream(f);
            ObjectInputStream oi = new ObjectInputStream(fi);
            obj = oi.readObject();
            oi.close();
        } catch (Exception e) {
        } finally {
            try {
                fi.close();
            } catch (Exception ex) {
            }
        }
        return obj;
    }

    public static File getFile(String path) {
        // Returns a File only for a non-empty path that exists; otherwise it returns null.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Joins segments with File's separator rules, e.g. ("a", "b", "c.txt") gives "a/b/c.txt". A
     * null or empty array, or any null element, gives "".
     */
    public static String combinePath(String... paths) {
        if (isArrayNull(paths)) {
            return "";
        }
        File result = new File(paths[0]);
        for (int i = 1; i < paths.length; i++) {
            result = new File(result, paths[i]);
        }
        return result.getPath();
    }

    private static boolean isArrayNull(String[] paths) {
        if (paths == null || paths.length <= 0) {
            return true;
        }
        for (String p : paths) {
            if (p == null) {
                return true;
            }
        }
        return false;
    }
}
