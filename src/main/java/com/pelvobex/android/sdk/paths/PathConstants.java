/*
 * Relative folder names, each ending in the platform separator so a file name can be appended with
 * concat.
 */
package com.pelvobex.android.sdk.paths;

import java.io.File;

public final class PathConstants {

	public final static String apkDir = "apk" + File.separator;
	public final static String menuDir = "menu" + File.separator;
	public final static String appFilesDir = "com.pelvobex.android.sdk"
			+ File.separator + "files" + File.separator;
}
