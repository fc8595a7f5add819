/*
 * Sends a POST request. The constructor stores the target, form parameters, encoding and callback
 * and starts the background thread at once; executeRequest passes them to NetworkUtil.doPost.
 * usesServer stays true, so the reply is read through Encryptor.decrypt.
 */
package com.pelvobex.android.sdk.network;

import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class PostRequest extends HttpTask {

    private static final String TAG = PostRequest.class.getSimpleName();

    /**
     * Constructs a PostRequest object with the given url, params, encoding and callbacks.
     *
     * @param url      the request url
     * @param params   a list of params
     * @param encoding the encoding format
     * @param callback the callbacks
     */
    public PostRequest(String url, ArrayList params, String encoding,
                       HttpCallback callback) {
        this.url = url;
        this.params = params;
        this.encoding = encoding;
        this.listener = callback;
        // start must come last, since the thread reads these fields.
        start();
    }

    @Override
    public final HttpResponse executeRequest() throws IOException {
        Logger.debug(TAG, url);
        HttpResponse httpResponse = NetworkUtil.doPost(url, params,
                encoding);
        return httpResponse;
    }
}
