package com.pelvobex.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.model.UpdateDetail;
import com.pelvobex.android.sdk.model.UpdateResponse;
import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 检查更新时使用的httpcallback对象
 */
final class UpdateCallback implements HttpCallback {
	private final Context context;
	final PelvoBex fame;

	/**
	 * Holds the PelvoBex instance and the context that every outcome of the update check reports
	 * back to.
	 */
	UpdateCallback(PelvoBex pelvoBex, Context context) {
		this.fame = pelvoBex;
		this.context = context;
	}

	@Override
	public final void onFailure() {
		fame.notifyMenuUpdateComplete();
		fame.sendErrorMessage(context, AppUtil.getString(AppUtil.getStringIdByName("pelvobex_hint_http_request_fail")));
	}

	/**
	 * Every branch calls notifyMenuUpdateComplete before posting a message or failure. A null
	 * response is handled like a type with no notice and reports init done.
	 */
	@Override
	public final void onSuccess(JSONObject jsonObject) {
		Logger.log(PelvoBex.TAG, "更新结果： " + jsonObject);
		if (StringUtils.isNotNull(jsonObject)) {
			UpdateResponse updateResponse = new UpdateResponse(jsonObject);
			String type = updateResponse.type;
			// Type "2" sends message 107 with the context as obj. The update details travel in a
			// Bundle under fixed keys.
			if ("2".equals(type)) {
				// 新版可用
				fame.notifyMenuUpdateComplete();
				Message message = fame.handler.obtainMessage();
				message.what = 107;
				message.obj = context;
				UpdateDetail detail = updateResponse.data;
				Bundle bundle = new Bundle();
				bundle.putString("title", detail.title);
				bundle.putString("content", detail.content);
				bundle.putString("updateUrl", detail.url);
				bundle.putString("updateType", detail.forceUpdate);
				message.setData(bundle);
				fame.handler.sendMessage(message);
			} else if ("1".equals(type)) {
				// Type "1" saves the menu and lastUpdate before notifyMenuUpdateComplete.
				fame.saveMenuInfo(fame, updateResponse.menu, updateResponse.lastUpdate);
				fame.notifyMenuUpdateComplete();
				if ("1".equals(updateResponse.isNotice)) {
					DialogHelper.sendMessage(fame.handler, 117, context);
				} else {
					fame.sendInitDone(context);
				}
			} else if ("1".equals(updateResponse.isNotice)) {
				fame.notifyMenuUpdateComplete();
				DialogHelper.sendMessage(fame.handler, 117, context);
			} else {
				fame.notifyMenuUpdateComplete();
				fame.sendInitDone(context);
			}
		} else {
			fame.notifyMenuUpdateComplete();
			fame.sendInitDone(context);
		}

	}
}
