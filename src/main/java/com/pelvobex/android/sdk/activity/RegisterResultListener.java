/*
 * Handles the register screen's messages. Code 106 carries the register reply: on success it
 * records which auto-assigned values were kept, makes the result the current user and broadcasts
 * the outcome; on failure it shows the description. Code 116 picks auto-assign mode from whether
 * any users are stored and refills the form between codes 114 and 115.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.SdkUtils;
import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

final class RegisterResultListener implements MessageListener {
	final PelvoBexRegisterActivity activity;
	
    RegisterResultListener(PelvoBexRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
        if (106 == message.what) {
            User registerResult = new User((JSONObject)message.obj);
            Logger.info(PelvoBexRegisterActivity.TAG, "注册结果：" + (JSONObject)message.obj);
            if (registerResult.isSuccess()) {
                Bundle data = message.getData();
                String username = data.getString("param1");
                String password = data.getString("param2");
				// In auto-assign mode the submitted values are compared with the static ones. For
				// example, a kept email with a changed password gives emailUpdateFlag "0" and
				// passwordUpdateFlag "1".
				if("1".equals(activity.autoAssign)) {
                    // The result's autoAssign becomes "1" only when the email matches ignoring
                    // case and the password matches exactly.
                    if(PelvoBexRegisterActivity.email.equalsIgnoreCase(username) && PelvoBexRegisterActivity.password.equals(password)) {
                		registerResult.autoAssign = "1";
                    }
            		if(PelvoBexRegisterActivity.email.equalsIgnoreCase(username))
            			registerResult.emailUpdateFlag = "0";
            		else 
            			registerResult.emailUpdateFlag = "1";
            		if(PelvoBexRegisterActivity.password.equals(password)) {
            			registerResult.passwordUpdateFlag = "0";
                        // The password is copied into the result only when it was left unchanged.
                        registerResult.password = password;
            		} else
            			registerResult.passwordUpdateFlag = "1";
					// The static values are cleared once compared, so a later registration does
					// not compare against them again.
					PelvoBexRegisterActivity.email = "";
					PelvoBexRegisterActivity.accountName = "";
					PelvoBexRegisterActivity.password = "";
				}
                // The broadcast with code 19 carries whether replaceCurrentUser succeeded,
                // together with the activity's flag.
                boolean replaceUserSuccess = LoginManager.getInstance().replaceCurrentUser(registerResult);
				SdkUtils.recordEvent(activity, "10001", "云顶注册");
				AppUtil.sendMenuFlagBroadcast(replaceUserSuccess, 19, activity, activity.flag);
            } else {
				// In auto-assign mode the failure text goes to a dialog; otherwise it is shown as
				// a long toast.
				if("1".equals(activity.autoAssign))
					PelvoBexRegisterActivity.showAssignErrorDialog(activity, registerResult.description);
				else
					AppUtil.showLongToast(registerResult.description);
			}
		} else if(116 == message.what) {
			DialogHelper.sendMessage(activity.loader, 114, activity);
			// An empty result from getAllUsers switches autoAssign to "1"; any stored users give
			// "0".
			if(StringUtils.isEmpty(LoginManager.getAllUsers()))
				activity.autoAssign = "1";
			else
				activity.autoAssign = "0";
			PelvoBexRegisterActivity.fillAutoAssignedAccount(activity);
			DialogHelper.sendMessage(activity.loader, 115, activity);
		}
	}
}
