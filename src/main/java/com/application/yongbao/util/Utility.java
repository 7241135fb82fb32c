/*
 * Keeps the chosen API server in shared preferences, so it outlives the process, and the server
 * lists only in static fields. setServerList has to run before testApiServer, or nothing is
 * tested. getUrlInfoList hands out the live list, so callers see later additions.
 */
package com.application.yongbao.util;

import android.content.Context;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.UrlInfo;

import java.util.ArrayList;

/**
 * The stored API server, the domains and ips from getAppVersion, and the domains that answered
 * (in that order) or failed.
 */
public class Utility {
    private static final String PREFS_NAME = "yongbao";
    private static final String API_SERVER = "api_server";

    private static ArrayList<String> mServerList = new ArrayList<>();
    private static ArrayList<UrlInfo> mUrlInfoList = new ArrayList<>();
    private static ArrayList<UrlInfo> mFailUrlList = new ArrayList<>();

    public static String getApiServer(Context context) {
        // Until setApiServer runs, the build-time API_SERVER_1 is returned.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(API_SERVER, BuildConfig.API_SERVER_1);
    }

    public static void setApiServer(Context context, String apiServer) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(API_SERVER, apiServer).apply();
    }

    // The domains, then the ips.
    public static void setServerList(ArrayList<String> serverList) {
        // Keeps the caller's list itself; it is not copied.
        mServerList = serverList;
    }

    public static void testApiServer(ApiManager apiManager, boolean isClear) {
        // With isClear false, new results are appended after the old ones, so index 0 of the url
        // list stays the earlier winner.
        if (isClear) {
            mUrlInfoList.clear();
            mFailUrlList.clear();
        }
        for (String server : mServerList)
            apiManager.testDomain(server);
    }

    public static void addUrlList(UrlInfo urlInfo) {
        mUrlInfoList.add(urlInfo);
    }

    public static ArrayList<UrlInfo> getUrlInfoList() {
        return mUrlInfoList;
    }

    public static void addFailUrlList(UrlInfo urlInfo) {
        mFailUrlList.add(urlInfo);
    }
}
