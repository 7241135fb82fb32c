/*
 * Flattens the two server arrays of a version reply into the single list that Utility tests.
 */
package com.application.yongbao.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps what getAppVersion answers.
 */
public class JsonParser {
    public static void setVersionData(JSONObject jsonObj, JSONArray domains, JSONArray ips) throws JSONException {
        ArrayList<String> serverList = new ArrayList<>();
        for (int i = 0; i < domains.length(); i++)
            serverList.add(domains.getString(i));
        for (int i = 0; i < ips.length(); i++)
            serverList.add(ips.getString(i));
        // Reached only if every entry was read, so a JSONException keeps the old list; domains [a,
        // b] and ips [c] give [a, b, c].
        Utility.setServerList(serverList);
    }
}
