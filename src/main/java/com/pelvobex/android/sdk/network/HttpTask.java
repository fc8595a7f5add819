/*
 * Base for one asynchronous HTTP call. The constructor binds a ResultHandler to the main looper;
 * subclass constructors then set url, params, encoding and listener and call start, which runs
 * executeRequest on a RequestThread. That thread turns the body into JSON with parseResponse, or
 * builds an error object, and passes the result to sendResult. sendResult posts it to the handler,
 * so the listener runs on the main thread.
 */
package com.pelvobex.android.sdk.network;

import android.os.Handler;
import android.os.Message;

import com.pelvobex.android.sdk.model.ApiResult;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.Encryptor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public abstract class HttpTask {

    static final String TAG = HttpTask.class.getSimpleName();
    Handler handler = null;
    /**
     * sessionId and requestType are passed to Encryptor.decrypt; they stay "0" and 0 unless a
     * subclass changes them.
     */
    String sessionId = "0";
    int requestType = 0;
    String url;
    ArrayList params;
    HttpCallback listener;
    String encoding;
    boolean usesServer = true;

    public HttpTask() {
        // Runs before any subclass constructor body, so the handler exists before start is called.
        handler = new ResultHandler(this);
    }

    /**
     * 根据异常类型生成超时或失败的错误json
     */
    static JSONObject buildExceptionJson(Exception e) {
        return (e instanceof TimeoutException
                || e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) ? buildErrorJson(AppUtil
                .getString(AppUtil
                        .getStringIdByName("pelvobex_hint_http_request_timeout")))
                : buildErrorJson(AppUtil
                .getString(AppUtil
                        .getStringIdByName("pelvobex_hint_http_request_fail")));
    }

    /**
     * Gives {"result":0,"desc":result}, which ApiResult.isSuccess reads as failure.
     */
    public static JSONObject buildErrorJson(String result) {
        return new ApiResult(result).toJson();
    }

    /**
     * 处理json数据并返回json格式的对象
     *
     * @param result httpclient返回的结果
     * @return 返回json格式对象
     */
    final JSONObject parseResponse(String result) {
        JSONObject jsonObject;
        if (usesServer) {
            String jsonString = result;
            jsonObject = Encryptor.decrypt(sessionId, requestType, jsonString);
            if (jsonObject == null) {
                jsonObject = buildErrorJson(AppUtil.getString(AppUtil
                        .getStringIdByName("pelvobex_hint_http_request_fail")));
            }
        } else {
            try {
                jsonObject = new JSONObject(result)
                ;
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = buildErrorJson(AppUtil.getString(AppUtil
                        .getStringIdByName("pelvobex_hint_http_request_fail")));
            }
        }
        return jsonObject;
    }

    /**
     * 通知回调返回的消息
     * @param object
     */
    public final void sendResult(Object object) {

        Message m = handler.obtainMessage();
        // ResultHandler acts only on this same what value. A null object leaves obj null, which
        // the handler reports through onFailure.
        m.what = -8888;
        if (object != null) {
            m.obj = object;
        }
        handler.sendMessage(m);
    }

    /**
     * 执行具体的Http请求
     * @return
     */
    public abstract HttpResponse executeRequest() throws IOException;

    /**
     * 开始Http请求
     */
    public final void start() {
        // Each call starts a new thread, so calling start twice sends the request twice.
        RequestThread t = new RequestThread(this);
        t.start();
    }
}
