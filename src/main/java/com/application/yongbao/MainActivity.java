/*
 * Puts a full-screen WebView up, starts the version and IP requests, and then waits for results in
 * onApiResult. A failed request of any kind is shown as a toast. A successful domain test picks
 * the server, stores it, starts the session keep-alive and loads the page.
 */
package com.application.yongbao;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import com.application.yongbao.util.ApiManager;
import com.application.yongbao.util.CustomCallBack;
import com.application.yongbao.util.Utility;

/**
 * Shows the site domain that answers first, or the url that a push brought, in a WebView.
 */
public class MainActivity extends Activity implements CustomCallBack.ApiCallback {
    private WebView mWebView;
    private ApiManager mApiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, since below that
        // notifications are allowed at install, so no request is made there.
        if (Build.VERSION.SDK_INT >= 33)
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);

        CustomCallBack customCallBack = new CustomCallBack();
        customCallBack.setApiCallback(this);
        mApiManager = new ApiManager(this, customCallBack);
        mApiManager.setHandler(new Handler(Looper.getMainLooper()));
        // ApiManagerTest expects getVersion(true) to be followed by test_domain results, and those
        // are what load the page in onApiResult.
        mApiManager.getVersion(true);
        mApiManager.getIpInfo();
    }

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String status) {
        if (!isSuccess) {
            // The status is what the server answered, or -1 when it could not be reached, so a
            // toast reads for example "test_domain -1".
            Toast.makeText(this, apiName + " " + status, Toast.LENGTH_SHORT).show();
        }
        else if (apiName.equals("test_domain")) {
            // The first entry of the url list is the domain that answered first.
            String domain = Utility.getUrlInfoList().get(0).getDomain();
            Utility.setApiServer(this, domain);
            mApiManager.keepSession();

            // PushReceiverTest shows a notification opening this activity with the extra set; when
            // it is missing or empty, the page falls back to the domain.
            String notificationUrl = getIntent().getStringExtra("notificationUrl");
            mWebView.loadUrl(notificationUrl != null && !notificationUrl.isEmpty() ? notificationUrl : domain);
        }
    }
}
