/*
 * On code 106, parses the merchant config from bundle param1. If that succeeds, it stores the
 * SkyPayServer singleton in the static skyPayServer and inits it with orderReporter. Only an init
 * return of 0 sends code 10004 carrying param2 and param3; other codes are ignored.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.model.MerchantConfig;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;
import com.skymobi.pay.sdk.SkyPayServer;

final class VoucherSkyPayInitListener implements MessageListener {
	final PelvoBexVoucherActivity activity;

    VoucherSkyPayInitListener(PelvoBexVoucherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
        if(106 == message.what){
            Bundle bundle = message.getData();
            // merchantInfo is replaced on the activity even when the new config reports failure.
            activity.merchantInfo = new MerchantConfig(bundle.getString("param1"));
            if(activity.merchantInfo.isSuccess()){

            	//初始化指易付参数
            	PelvoBexVoucherActivity.skyPayServer = SkyPayServer.getInstance();
                if (PelvoBexVoucherActivity.skyPayServer.init(activity.orderReporter) == 0) {
                    Logger.warn("TAG", "指易付初始化成功！！！！！！");
                    DialogHelper.sendMessage(activity.orderReporter, 10004, bundle.getString("param2"), bundle.getString("param3"));
                }

            }
        }
    }
}
