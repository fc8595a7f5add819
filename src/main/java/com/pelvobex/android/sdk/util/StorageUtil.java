/*
 * External storage counts as available only in the MEDIA_MOUNTED state; read-only mounted storage
 * does not count.
 */
package com.pelvobex.android.sdk.util;

import android.os.Environment;

/**
 * 外部存储
 */
public final class StorageUtil {

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
