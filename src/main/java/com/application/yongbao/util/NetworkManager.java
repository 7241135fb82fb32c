/*
 * Makes one HTTP call per request on a fresh thread, with no pool or limit, and posts an ApiResult
 * to the main looper. The public methods only choose method and headers: without a context it is a
 * GET, with one a POST with the WebView's cookie and User-Agent, and data adds a body. Caught IO
 * and JSON errors still end in a callback.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.application.yongbao.object.ApiResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request on a thread of its own and hands the ApiResult to the NetworkCallback on the
 * main looper. Redirects are not followed, and a network error gives response code -1.
 */
public class NetworkManager {
    private CustomCallBack mCustomCallBack;
    private Handler mMainHandler;

    public NetworkManager(CustomCallBack callback) {
        mCustomCallBack = callback;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void getRestful(String apiName, URL url) {
        request(apiName, url, null, null, false);
    }

    public void postRestfulWithHeader(String apiName, URL url, Context context) {
        request(apiName, url, context, null, false);
    }

    public void postRestfulWithDataHeader(String apiName, URL url, boolean isJson, String data, Context context) {
        request(apiName, url, context, data, isJson);
    }

    // Requests with a context are POSTs with the header: the WebView's cookies for the url and its
    // default User-Agent.
    private void request(String apiName, URL url, Context context, String data, boolean isJson) {
        // Cookie and User-Agent are read here, on the caller's thread, before the worker starts.
        String cookie = context == null ? null : CookieManager.getInstance().getCookie(url.toString());
        String userAgent = context == null ? null : WebSettings.getDefaultUserAgent(context);

        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            // Stays -1 when connecting or sending fails before a status line is read.
            int responseCode = -1;
            JSONObject jsonObj = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // A 301 or 302 is reported as it is; being below 400, its empty body is read and
                // jsonObj stays null.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(context == null ? "GET" : "POST");
                if (cookie != null)
                    connection.setRequestProperty("Cookie", cookie);
                if (userAgent != null)
                    connection.setRequestProperty("User-Agent", userAgent);
                if (data != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", isJson ? "application/json" : "application/x-www-form-urlencoded");
                    // The body has to be written before getResponseCode, because that call sends
                    // the request.
                    connection.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
                }
                responseCode = connection.getResponseCode();
                // Codes of 400 and up come through the error stream, which can be null when there
                // is no body; the loop then reads nothing.
                InputStream in = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int length; in != null && (length = in.read(buffer)) > 0; )
                    body.write(buffer, 0, length);
                // An empty or non-JSON body throws here, which leaves jsonObj null but keeps the
                // response code already read.
                jsonObj = new JSONObject(body.toString("UTF-8"));
            }
            catch (IOException | JSONException e) {
                // jsonObj stays null for a body that is not a JSON object.
            }
            ApiResult apiResult = new ApiResult(apiName, responseCode, jsonObj, url.toString(),
                    String.valueOf(System.currentTimeMillis() - startTime));
            // The callback is looked up when this task runs on the main looper, not when the
            // request began.
            mMainHandler.post(() -> mCustomCallBack.getNetworkCallback().onNetworkResult(apiResult));
        }).start();
    }
}
