/*
 * Handles replies for the account center screen. Only message code 106 is acted on: its JSON
 * object is wrapped in a User, and the User's description is always shown as a toast.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.AppUtil;

import org.json.JSONObject;

final class AccountCenterResultListener implements MessageListener {
    final PelvoBexAcountCenterActivity activity;

    AccountCenterResultListener(PelvoBexAcountCenterActivity acountCenterActivity) {
        this.activity = acountCenterActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (106 == message.what) {
            User loginResult = new User((JSONObject)message.obj);
            AppUtil.showShortToast(loginResult.description);
            // On success, the new nickname carried in the bundle under "str" is stored through
            // LoginManager. On failure, the nickname view is set back to the nickname LoginManager
            // still holds, so the rejected text does not stay on screen.
            if (loginResult.isSuccess()) {
                Bundle data = message.getData();
                String nickname = data.getString("str");
                LoginManager.getInstance().updateNickname(nickname);
            } else
                activity.nicknameView.setText(LoginManager.getInstance().getNickname());
        }
    }
}
