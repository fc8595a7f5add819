/*
 * Sends a GET request. Each constructor stores the target, query parameters, encoding and
 * callback, then starts the background thread at once. executeRequest builds the final query
 * string and hands it to NetworkUtil.doGet.
 */
package com.pelvobex.android.sdk.network;

import android.net.Uri;

import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class GetRequest extends HttpTask {

    private static final String TAG = GetRequest.class.getSimpleName();


    public GetRequest(String url, String encoding, HttpCallback callback) {
        this.url = url;
        this.encoding = encoding;
        this.listener = callback;

        start();
    }

    public GetRequest(String url, ArrayList params, String encoding,
                      HttpCallback callback) {
        this.url = url;
        this.params = params;
        this.encoding = encoding;
        this.listener = callback;

        start();
    }

    public GetRequest(String url, ArrayList params, String encoding,
                      HttpCallback callback, byte encrypt) {
        this.url = url;
        this.params = params;
        this.encoding = encoding;
        this.listener = callback;
        // With usesServer false, parseResponse reads the reply as plain JSON rather than through
        // Encryptor.decrypt.
        this.usesServer = false;

        start();
    }

    /**
     * @see com.pelvobex.android.sdk.network.HttpTask#executeRequest()
     */
    @Override
    public final HttpResponse executeRequest() throws IOException {
        String baseUrl = this.url;
        ArrayList params = this.params;
        StringBuffer urlSb = new StringBuffer();
        urlSb.append(baseUrl);
        if (StringUtils.isNotEmpty(this.params)) {
            for (NameValuePair nameValuePair : (ArrayList<NameValuePair>) params) {
                // Null entries in the parameter list are skipped.
                if (StringUtils.isNotNull(nameValuePair)) {
                    // The buffer is checked for "?" on every pair, so the first pair opens the
                    // query unless the base already has one. Base "/list" with a=1 and b="x y"
                    // gives "/list?a=1&b=x%20y". Base "/list?k=v" gives "/list?k=v&a=1&b=x%20y".
                    if (urlSb.toString().contains("?")) {
                        urlSb.append("&");
                        urlSb.append(nameValuePair.getName());
                        urlSb.append("=");
                        // Only values are percent-encoded with Uri.encode; names are appended as
                        // given.
                        urlSb.append(Uri.encode(nameValuePair.getValue()));
                    } else {
                        urlSb.append("?");
                        urlSb.append(nameValuePair.getName());
                        urlSb.append("=");
                        urlSb.append(Uri.encode(nameValuePair.getValue()));
                    }
                }
            }
        }
        String getUrl = urlSb.toString();
        Logger.debug(TAG, getUrl);
        HttpResponse httpResponse = NetworkUtil.doGet(getUrl,
                this.encoding);
        return httpResponse;
    }

}
