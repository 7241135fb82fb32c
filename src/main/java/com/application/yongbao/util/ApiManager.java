/*
 * ApiManager builds requests for the app's version check, session keep-alive, domain probing and
 * IP lookup, and hands each one to a NetworkManager under a fixed api name. It registers itself as
 * the network callback on the CustomCallBack it shares with that NetworkManager. onNetworkResult
 * then routes each ApiResult by HTTP code and api name, and passes the outcome to the ApiCallback
 * held by the same CustomCallBack. A failed version check is retried once before failure is
 * reported, and a successful one can start server testing through Utility. setHandler must be
 * called before testDomain.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.UrlInfo;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements CustomCallBack.NetworkCallback {
    private final String API_URL_PATH;
    private final String GET_APP_VERSION;
    private final String KEEP_SESSION;
    private final String TAG;
    private final String IP_URL;
    private Context mContext;
    private CustomCallBack mCustomCallBack;
    private NetworkManager mNetworkManager;
    private Handler mHandler;

    /**
     * Marks that get_app_version has already been retried once. It is cleared on a version
     * success, on the second failure, and by any test_domain success.
     */
    private boolean isLoginAgain;
    /**
     * Copied from the last getVersion call, and read when a version response succeeds. Retries
     * call getVersion(true), so after a retry this is always true.
     */
    private boolean isCreate;

    public ApiManager(Context context, CustomCallBack callback) {
        TAG = getClass().getSimpleName();
        API_URL_PATH = "/app/api";
        GET_APP_VERSION = "/getAppVersion";
        KEEP_SESSION = "/keepSession";
        IP_URL = "https://api.myip.com/";

        isLoginAgain = false;
        isCreate = false;

        mContext = context;
        mCustomCallBack = callback;
        // Points the shared callback at this instance; NetworkManager gets the same CustomCallBack
        // object.
        mCustomCallBack.setNetworkCallback(this);

        mNetworkManager = new NetworkManager(mCustomCallBack);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Always posts to BuildConfig.API_SERVER_1, not to the server chosen by Utility. A URL or JSON
     * exception is only printed, so no ApiCallback result follows.
     */
    public void getVersion(boolean isCreate) {
        this.isCreate = isCreate;
        try {
            JSONObject params = new JSONObject();
            params.put("webSiteType", BuildConfig.WEBSITE_TYPE);
            params.put("marketingGroup", BuildConfig.FLAVOR);
            params.put("deviceType", "2");

            URL url = new URL(BuildConfig.API_SERVER_1 + API_URL_PATH + GET_APP_VERSION);
            // The name "get_app_version" is what onNetworkResult matches on to apply the retry
            // rule.
            mNetworkManager.postRestfulWithDataHeader("get_app_version", url, true, params.toString(), mContext);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void testDomain(String domain) {
        // Throws NullPointerException if setHandler was never called. Message code 2 is sent
        // before the request is made.
        mHandler.sendEmptyMessage(2);
        try {
            String url = domain;
            // An empty domain probes Utility's current API server instead. A null domain throws
            // here.
            if (url.equals(""))
                url = Utility.getApiServer(mContext);

            URL serverUrl = new URL(url);
            mNetworkManager.getRestful("test_domain", serverUrl);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void keepSession() {
        try {
            // Unlike getVersion, this targets whichever server Utility currently reports.
            String url = Utility.getApiServer(mContext) + API_URL_PATH + KEEP_SESSION;
            URL serverUrl = new URL(url);
            mNetworkManager.postRestfulWithHeader("keep_session", serverUrl, mContext);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void getIpInfo() {
        try {
            // get_ip_info has no case of its own below. A failing code reports false, while a 200
            // with JSON reports by its status.
            URL url = new URL(IP_URL);
            mNetworkManager.getRestful("get_ip_info", url);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkResult(ApiResult apiResult) {
        // Without an ApiCallback the result is dropped, and no retry happens either.
        CustomCallBack.ApiCallback apiCallback = mCustomCallBack.getApiCallback();

        if (apiCallback != null) {
            int responseCode = apiResult.getResponseCode();
            String apiName = apiResult.getApiName();
            String domain = apiResult.getDomain();
            String responseTime = apiResult.getResponseTime();

            JSONObject jsonObj = apiResult.getJsonObj();
            JSONArray domains;
            JSONArray ips;
            String status;

            try {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        // A 200 with a JSON body succeeds only if its "status" field is the string
                        // "200". For example, status "500" reports false with "500" as the
                        // message.
                        if (jsonObj != null) {
                            if (jsonObj.has("status")) {
                                status = jsonObj.getString("status");
                                if (status.equals("200")) {
                                    if (apiName.equals("get_app_version")) {
                                        domains = jsonObj.getJSONArray("domains");
                                        ips = jsonObj.getJSONArray("ips");
                                        JsonParser.setVersionData(jsonObj, domains, ips);
                                        // The domains and ips arrays must both be present, or the
                                        // JSONException handler below ends processing silently.
                                        if (isCreate) {
                                            Utility.testApiServer(this, true);
                                        }

                                        if (isLoginAgain) {
                                            isLoginAgain = false;
                                        }
                                    }
                                    apiCallback.onApiResult(true, apiName, "");
                                }
                                else {
                                    // First bad status: set isLoginAgain and request again.
                                    // Second: clear it and report the status. So the caller sees
                                    // at most one failure per retry pair.
                                    if (apiName.equals("get_app_version")) {
                                        if (isLoginAgain) {
                                            isLoginAgain = false;
                                            apiCallback.onApiResult(false, apiName, status);
                                        }
                                        else {
                                            isLoginAgain = true;
                                            getVersion(true);
                                        }
                                    }
                                    else
                                        apiCallback.onApiResult (false, apiName, status);
                                }
                            }
                            else {
                                if (apiName.equals("keep_session")) {

                                }
                                else {

                                }
                                // A JSON body with no status field counts as success for every api
                                // name.
                                apiCallback.onApiResult(true, apiName, "");
                            }
                        }
                        else {
                            // A 200 with no JSON body only matters for test_domain. Version and
                            // keep-alive responses are ignored and get no callback.
                            switch (apiName) {
                                case "get_app_version":
                                    break;
                                case "keep_session":

                                    break;
                                case "test_domain":
                                    if (isLoginAgain)
                                        isLoginAgain = false;

                                    Utility.addUrlList(new UrlInfo(domain, responseTime));

                                    // Success is reported only when the list holds exactly one
                                    // entry after adding. If three domains answer in turn, sizes
                                    // go 1, 2, 3 and only the first reports.
                                    if (Utility.getUrlInfoList().size() == 1)
                                        apiCallback.onApiResult(true, apiName, "");
                                    break;
                            }
                        }
                        break;
                    // Redirects are handled like a body-less 200, so a redirecting domain still
                    // counts as reachable.
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        switch (apiName) {
                            case "get_app_version":
                                break;
                            case "keep_session":
                                break;
                            case "test_domain":
                                if (isLoginAgain)
                                    isLoginAgain = false;

                                Utility.addUrlList(new UrlInfo(domain, responseTime));

                                if (Utility.getUrlInfoList().size() == 1)
                                    apiCallback.onApiResult(true, apiName, "");
                                break;
                        }
                        break;
                    // Any other code: get_app_version follows the same one-retry rule, using the
                    // code as the message, and keep_session is ignored.
                    default:
                        if (apiName.equals("get_app_version")) {
                            if (isLoginAgain) {
                                isLoginAgain = false;
                                apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                            }
                            else {
                                isLoginAgain = true;
                                getVersion(true);
                            }
                        }
                        else if (apiName.equals("keep_session")) {

                        }
                        else if (apiName.equals("test_domain")) {
                            // A failing domain is recorded with an empty response time, and each
                            // failure is reported, unlike successes.
                            Utility.addFailUrlList(new UrlInfo (domain, ""));
                            apiCallback.onApiResult (false, apiName, String.valueOf(responseCode));
                        }
                        else
                            apiCallback.onApiResult (false, apiName, String.valueOf(responseCode));
                        break;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
