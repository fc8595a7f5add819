/*
 * Receives the bind result from the page script's callback and reposts it with runOnUiThread, so
 * handleBindResult runs on the UI thread with the status and payload unchanged.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.jslocalobj.PelvoBexBindBlogJavascriptLocalObj.PelvoBexBindBlogJavascriptCallback;

/**
 * 绑定页面脚本回调<br>
 * <i>回调方法在子线程, 结果交给UI线程处理</i><br>
 */
final class BindBlogJsBridge implements PelvoBexBindBlogJavascriptCallback {
	final PelvoBexBindBlogActivity bindBlogActivity;

	BindBlogJsBridge(PelvoBexBindBlogActivity activity) {
		this.bindBlogActivity = activity;
	}

	@Override
	public void onbind(final String status, final String obj) {
		bindBlogActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindBlogActivity.handleBindResult(status, obj);
			}
		});
	}
}
