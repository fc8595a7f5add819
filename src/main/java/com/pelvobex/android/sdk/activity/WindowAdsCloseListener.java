/*
 * Handles a tap on the ad image by reporting the click for the activity's adId and then closing
 * the ad window. The click is reported before the window closes.
 */
package com.pelvobex.android.sdk.activity;

import android.view.View;

import com.pelvobex.android.sdk.util.SdkUtils;

/**
 * 页面中广告图片点击事件
 * 
 */

final class WindowAdsCloseListener implements View.OnClickListener {
	final WindowAdsImageHandler handler;

	WindowAdsCloseListener(WindowAdsImageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		SdkUtils.sendAdClick(handler.windowAdsActivity.adId);
		PelvoBexWindowAdsActivity.closeWindowAds(handler.windowAdsActivity);
	}
}
