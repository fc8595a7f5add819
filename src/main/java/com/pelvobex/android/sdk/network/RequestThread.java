/*
 * Runs one HttpTask off the main thread. It calls executeRequest, turns the outcome into a JSON
 * object, and hands either that object or an exception to sendResult.
 */
package com.pelvobex.android.sdk.network;

import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.StringUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

final class RequestThread extends Thread {
    final HttpTask owner;

    RequestThread(HttpTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        JSONObject object = null;
        HttpResponse httpResponse = null;
        // 返回httpclient执行是否有异常
        Exception execError = null;
        try {
            httpResponse = owner.executeRequest();
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Logger.error(HttpTask.TAG, "error msg" + e.getMessage());
                // The error JSON is kept in object while httpResponse stays null. The next block
                // therefore skips parsing and the generic-failure branch and sends this timeout or
                // failure JSON.
                object = HttpTask.buildExceptionJson(e);
            } catch (Exception e1) {
                execError = e1;
                // If even building the error JSON fails, the exception itself is sent, which
                // ResultHandler reports through onFailure.
                owner.sendResult(execError);
                e1.printStackTrace();
                return;
            }
        }
        try {
            if (StringUtils.isNotNull(httpResponse)
                    && NetworkUtil.isStatusOk(httpResponse)) {
                String json = NetworkUtil.getContent(httpResponse);
                object = owner.parseResponse(json);
            } else if (object == null) {
                object = HttpTask.buildErrorJson(AppUtil
                        .getString(AppUtil
                                .getStringIdByName("pelvobex_hint_http_request_fail")));
            }
            if (object == null) {
                object = HttpTask.buildErrorJson(AppUtil
                        .getString(AppUtil
                                .getStringIdByName("pelvobex_hint_http_request_fail")));
            }
            owner.sendResult(object);
        } catch (Exception e2) {
            execError = e2;
            owner.sendResult(execError);
            e2.printStackTrace();
        }
    }
}
