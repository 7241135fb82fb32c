/*
 * Read-only reply record, built by NetworkManager on its worker thread and read on the main looper
 * by the NetworkCallback; a responseCode of -1 means no HTTP status arrived.
 */
package com.application.yongbao.object;

import org.json.JSONObject;

/**
 * One reply: jsonObj is null when the body is no JSON object, responseTime is in milliseconds.
 */
public class ApiResult {
    private String apiName;
    private int responseCode;
    private JSONObject jsonObj;
    /**
     * Holds the whole request url, path included, not only the host.
     */
    private String domain;
    private String responseTime;

    public ApiResult(String apiName, int responseCode, JSONObject jsonObj, String domain, String responseTime) {
        this.apiName = apiName;
        this.responseCode = responseCode;
        this.jsonObj = jsonObj;
        this.domain = domain;
        this.responseTime = responseTime;
    }

    public String getApiName() {
        return apiName;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public String getDomain() {
        return domain;
    }

    public String getResponseTime() {
        return responseTime;
    }
}
