/*
 * Checks connectivity and sends GET or form POST requests. Each request uses a newly built Apache
 * HttpClient with fixed connect and socket timeouts. Callers check the status with isStatusOk and
 * read the body with getContent.
 */
package com.pelvobex.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * 网络状态及Http请求; 代理取自系统属性 http.proxyHost/http.proxyPort;
 * 只注册 http 连接, 不加载与系统自带旧版 org.apache.http 冲突的 SSL 类
 */
public final class NetworkUtil {
    /**
     * Milliseconds: 15 s to connect, and 30 s of inactivity allowed while reading.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 30000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and the lack of an active network count as
        // unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static HttpResponse execute(HttpUriRequest request, String header) throws IOException {
        // A null or empty header value means the extra header is not set.
        if (StringUtils.isNotEmpty(header)) request.setHeader("User-Agent1", header);
        RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT).build();
        // A new client and a new single-connection manager are built for every request, so no
        // connection is reused between calls. useSystemProperties picks up the proxy settings.
        // Because only http is registered, an https URL fails with an exception.
        return HttpClientBuilder.create().useSystemProperties().setDefaultRequestConfig(config)
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build().execute(request);
    }

    public static HttpResponse doGet(String url, String header) throws IOException {
        return execute(new HttpGet(url), header);
    }

    public static HttpResponse doPost(String url, List params, String header) throws IOException {
        HttpPost post = new HttpPost(url);
        // The parameters are form-encoded as UTF-8 and must hold NameValuePair items, like the
        // lists placeOrder builds.
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return execute(post, header);
    }

    public static boolean isStatusOk(HttpResponse response) {
        // Only exactly 200 counts as OK; other 2xx codes count as failure.
        return response.getStatusLine().getStatusCode() == 200;
    }

    public static String getContent(HttpResponse response) throws IOException {
        // UTF-8 is used only when the response declares no charset. This reads the whole entity,
        // so it works once per response.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
