/*
 * Lets one object carry both listeners; each setter replaces the previous listener, and
 * NetworkManager fetches its listener only at delivery, so a later set also receives results that
 * are still pending.
 */
package com.application.yongbao.util;

import com.application.yongbao.object.ApiResult;

/**
 * NetworkManager hands replies to the NetworkCallback, ApiManager results to the ApiCallback.
 */
public class CustomCallBack {
    public interface NetworkCallback {
        void onNetworkResult(ApiResult apiResult);
    }

    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String apiName, String status);
    }

    private NetworkCallback mNetworkCallback;
    private ApiCallback mApiCallback;

    public void setNetworkCallback(NetworkCallback callback) {
        mNetworkCallback = callback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }

    public void setApiCallback(ApiCallback callback) {
        mApiCallback = callback;
    }

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }
}
