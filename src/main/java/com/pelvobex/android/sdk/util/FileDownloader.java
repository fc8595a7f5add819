/*
 * Downloads a URL with GET into dir/name. It writes to name.part first and renames that file only
 * after the whole body has been written.
 */
package com.pelvobex.android.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 下载文件到本地目录, 下载失败时不留下文件
 */
public final class FileDownloader {

    public static boolean download(String url, String dir, String name) {
        File folder = new File(dir);
        File part = new File(folder, name + ".part");
        try {
            HttpResponse response = NetworkUtil.doGet(url, null);
            // A status other than 200 returns false before any folder or file is created.
            if (!NetworkUtil.isStatusOk(response)) return false;
            if (!folder.isDirectory() && !folder.mkdirs()) return false;
            try (FileOutputStream out = new FileOutputStream(part)) {
                response.getEntity().writeTo(out);
            }
            return part.renameTo(new File(folder, name));
        } catch (IOException e) {
            e.printStackTrace();
            // An IO error deletes the partial file and returns false.
            part.delete();
            return false;
        }
    }
}
