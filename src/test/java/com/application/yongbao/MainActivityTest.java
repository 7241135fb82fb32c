/*
 * Starts MainActivity against a StubServer that lists site.example as its only domain, then checks
 * which url the WebView loads once a domain test succeeds. Each test builds its own activity and
 * its own server.
 */
package com.application.yongbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.application.yongbao.util.ApiManagerTest;
import com.application.yongbao.util.Utility;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance per test, and so a fresh intent, which keeps the extra put
     * by one test out of the other.
     */
    private final Intent mIntent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    private String start() throws Exception {
        StubServer server = new StubServer(new JSONArray(List.of("https://site.example")), new JSONArray(), Map.of());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, mIntent).setup().get();
            // setContentView made the WebView the only child of the content frame, hence child 0.
            ShadowWebView webView = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
            ApiManagerTest.waitFor(() -> webView.getLastLoadedUrl() != null);
            System.out.println("MainActivity loads " + webView.getLastLoadedUrl());
            return webView.getLastLoadedUrl();
        }
        finally {
            // Stopped even when waiting throws, so that the next test can bind port 443 again.
            server.stop();
        }
    }

    @Test
    public void startLoadsTheFirstDomainThatAnswered() throws Exception {
        assertEquals("https://site.example", start());
        // onApiResult also stores the loaded domain as the API server.
        assertEquals("https://site.example", Utility.getApiServer(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void startFromAPushLoadsItsUrl() throws Exception {
        mIntent.putExtra("notificationUrl", "https://site.example/news");
        assertEquals("https://site.example/news", start());
    }
}
