/*
 * Completes the ad request. A failure sends 105 to netHelper. A success sends 103 and parses the
 * JSON into a Banner stored in adInfo. An image URL then follows as 106, while null JSON or an
 * empty imageUrl sends 105.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.model.Banner;
import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 异步请求处理的callback类
 * 
 */

final class WindowAdsRequestCallback implements HttpCallback {
	final PelvoBexWindowAdsActivity windowAdsActivity;

	WindowAdsRequestCallback(PelvoBexWindowAdsActivity activity) {
		this.windowAdsActivity = activity;
	}

	@Override
	public void onFailure() {
		DialogHelper.sendMessage(windowAdsActivity.netHelper, 105);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		DialogHelper.sendMessage(windowAdsActivity.netHelper, 103);
		if (jsonObject != null) {
			// adInfo is overwritten even when the new banner has no image.
			windowAdsActivity.adInfo = new Banner(jsonObject);
			if (windowAdsActivity.adInfo != null
					&& StringUtils.isNotEmpty(windowAdsActivity.adInfo.imageUrl)) {
				// Only a non-empty URL is sent with 106, so the 106 handler always receives a
				// non-null object from this path.
				DialogHelper.sendMessage(windowAdsActivity.netHelper,
						106, windowAdsActivity.adInfo.imageUrl);
			} else {
				DialogHelper.sendMessage(windowAdsActivity.netHelper, 105);
			}
		} else {
			DialogHelper.sendMessage(windowAdsActivity.netHelper, 105);
		}
	}
}
