/*
 * Finds base directories and reads or writes whole text files as UTF-8. Directory strings end with
 * the separator, so callers can append a file name directly.
 */
package com.pelvobex.android.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 读写文本文件; 目录都以分隔符结尾
 */
public final class FileStore {

    public static String getExternalDir() {
        // Uses the app's private files directory when external storage isn't mounted.
        if (StorageUtil.isSdcardAvailable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator);
        }
        return getInternalDir();
    }

    public static String getInternalDir() {
        return AppUtil.getAppContext().getFilesDir().getAbsolutePath().concat(File.separator);
    }

    public static String getBaseDir() {
        // Always returns the internal directory.
        return getInternalDir();
    }

    public static String read(String path) {
        File file = new File(path);
        // A missing path or a directory returns an empty string, the same as an IO error, so
        // callers can't tell these cases apart.
        if (!file.isFile()) return "";
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length(). The loop keeps reading because read can
            // return fewer bytes than asked, stops early if the file has shrunk, and decodes only
            // the n bytes actually read.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void write(String data, String dir, String name) throws IOException {
        File folder = new File(dir);
        // Creates any missing folders; if that fails it throws instead of returning a value.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + dir);
        // Replaces any existing file of that name.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data.getBytes("UTF-8"));
        }
    }
}
