/*
 * Read-only record that Utility keeps in its list of answering domains or in its list of failed
 * ones.
 */
package com.application.yongbao.object;

/**
 * A tested domain with its response time in milliseconds, empty when it did not answer.
 */
public class UrlInfo {
    private String domain;
    private String responseTime;

    public UrlInfo(String domain, String responseTime) {
        this.domain = domain;
        this.responseTime = responseTime;
    }

    public String getDomain() {
        return domain;
    }
}
