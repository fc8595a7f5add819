/*
 * Immutable holder for the context, app id and app key that the game passes in when it initializes
 * the SDK; the values are stored as given, with no checks.
 */
package com.pelvobex.android.sdk.extra;

import android.content.Context;

/**
 * 游戏初始化 SDK 时传入的信息
 */
public class PelvoBexInfo {
	private final Context ctx;
	private final String appId;
	private final String appKey;

	public PelvoBexInfo(Context ctx, String appId, String appKey) {
		this.ctx = ctx;
		this.appId = appId;
		this.appKey = appKey;
	}

	public Context getCtx() {
		return ctx;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
