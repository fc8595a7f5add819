/*
 * Fetches a remote file into the app cache on its own thread and reports the local location to a
 * Handler. run names the file after a lowercase hash of serverPath plus its extension. It
 * downloads only when the file is not already cached and autoDownload is set, and tries
 * downloadUrl as a second source if the first download fails. It always posts what = -9999 with
 * the full local path as obj, and an error posts -9999 with an empty string.
 */
package com.pelvobex.android.sdk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 下载线程类
 *
 */
public class DownloadThread extends Thread {
    private static final String TAG = DownloadThread.class.getSimpleName();
    String fileName;
    String serverPath;
    String localPath;
    String subDir;
    String downloadUrl;
    Handler handler;
    String tag = "";
    boolean autoDownload = false;
    /**
     * Set when the fallback URL was tried, so SERVERPATH then reports downloadUrl.
     */
    boolean downloaded = false;

    /**
     * @param subPath    子目录
     */
    public DownloadThread(String serverPath, Handler handler, String tag, String subPath, boolean autoDown) {
        this.serverPath = serverPath;
        this.subDir = subPath;
        this.handler = handler;
        this.tag = tag;
        this.autoDownload = autoDown;
    }

    public DownloadThread(String serverPath, Handler handler, String tag, boolean autoDown) {
        this.serverPath = serverPath;
        this.handler = handler;
        this.tag = tag;
        this.autoDownload = autoDown;
    }

    /**
     * 自动下载时先从serverPath下载，失败后使用downloadUrl作为备用链接
     */
    public DownloadThread(String serverPath, String downloadUrl, Handler handler, String tag, String subPath, boolean autoDown) {
        this.serverPath = serverPath;
        this.downloadUrl = downloadUrl;
        this.subDir = subPath;
        this.handler = handler;
        this.tag = tag;
        this.autoDownload = autoDown;
    }

    @Override
    public void run() {
        try {
            // The suffix includes the dot, so a path ending "icon.png" gives ".png". A path with
            // no dot makes substring throw, which lands in the catch below.
            String suffix = serverPath.substring(serverPath.lastIndexOf("."));
            fileName = HashUtil.hash(serverPath).toLowerCase().concat(suffix);

            // subDir is joined straight onto the cache path and the file name, so it needs a
            // trailing separator to act as a folder.
            if (StringUtils.isNotEmpty(subDir))
                localPath = AppUtil.getCacheDirPath().concat(subDir);
            else localPath = AppUtil.getCacheDirPath();

            File file = new File(localPath + fileName);
            // An existing file counts as cached, and no download is attempted.
            if (!file.exists()) {
                if (autoDownload) {
                    boolean b = FileDownloader.download(serverPath, localPath, fileName);
                    if (!b && StringUtils.isNotEmpty(downloadUrl)) {
                        downloaded = true;
                        FileDownloader.download(downloadUrl, localPath, fileName);
                    }
                }
            }

            // The message is sent whether or not a download ran or succeeded.
            Message msg = handler.obtainMessage();
            msg.what = -9999;
            msg.obj = localPath + fileName;

            Bundle data = new Bundle();
            if (downloaded) data.putString("SERVERPATH", downloadUrl);
            else data.putString("SERVERPATH", serverPath);
            data.putString("LOCALPATH", localPath);
            data.putString("FILENAME", fileName);

            if (tag != null && !"".equals(tag)) data.putString("DOWNIMG_TAG", tag);
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(-9999, ""));
        }
    }
}
