/*
 * Drives ApiManager against a StubServer and records each ApiCallback result as "isSuccess apiName
 * status", for example "false keep_session 401". Replies come from worker threads posted to the
 * main looper, so every test waits with waitFor, which idles that looper. tearDown stops the
 * server so the next test can take port 443.
 */
package com.application.yongbao.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.application.yongbao.object.UrlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private final List<String> mResults = new ArrayList<>();
    private StubServer mServer;

    private ApiManager start(List<String> domains, List<String> ips, Map<String, Integer> hostCodes) throws Exception {
        mServer = new StubServer(new JSONArray(domains), new JSONArray(ips), hostCodes);
        CustomCallBack customCallBack = new CustomCallBack();
        customCallBack.setApiCallback((isSuccess, apiName, status) -> mResults.add(isSuccess + " " + apiName + " " + status));
        ApiManager apiManager = new ApiManager(RuntimeEnvironment.getApplication(), customCallBack);
        apiManager.setHandler(new Handler(Looper.getMainLooper()));
        return apiManager;
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    // Runs the main looper until done holds, ten seconds at most.
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; on timeout it returns quietly, and the asserts
        // after it fail instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Robolectric's main looper runs posted tasks only when told to, so without idle no
            // result would reach mResults.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getVersionKeepsDomainsAndIpsAndTestsThem() throws Exception {
        // moved.example redirects; gone.example is not in stubs/hosts.
        start(List.of("https://site.example", "https://moved.example", "https://gone.example"),
                List.of("https://127.0.0.1"), Map.of("moved.example", 301)).getVersion(true);
        waitFor(() -> mResults.size() == 3 && Utility.getUrlInfoList().size() == 3);

        // Sorted because the worker threads finish in any order. gone.example cannot be reached,
        // so its test fails with -1. Only one successful test_domain report is expected, although
        // three servers answer, and a success carries an empty status.
        assertEquals(List.of("false test_domain -1", "true get_app_version ", "true test_domain "),
                mResults.stream().sorted().collect(Collectors.toList()));
        // moved.example counts as answering because its 301 is not followed, and the ip from the
        // ips list is tested like a domain.
        assertEquals(List.of("https://127.0.0.1", "https://moved.example", "https://site.example"),
                Utility.getUrlInfoList().stream().map(UrlInfo::getDomain).sorted().collect(Collectors.toList()));
    }

    @Test
    public void getVersionFailureIsRetriedOnceAndReportedOnce() throws Exception {
        // Every request to api.service.example gets 500 with no body, so the 500 in the report is
        // the HTTP code.
        start(List.of(), List.of(), Map.of("api.service.example", 500)).getVersion(false);
        waitFor(() -> !mResults.isEmpty());
        Thread.sleep(500); // time for a second report, if one were made
        shadowOf(Looper.getMainLooper()).idle();

        // Two requests mean one retry, and only the second failure is expected to be reported.
        assertEquals(2, mServer.getRequestCount("/app/api/getAppVersion"));
        assertEquals(List.of("false get_app_version 500"), mResults);
    }

    @Test
    public void keepSessionNeedsASessionCookie() throws Exception {
        ApiManager apiManager = start(List.of(), List.of(), Map.of());
        apiManager.keepSession();
        // No Cookie header is sent yet, so StubServer answers HTTP 200 with a body status of 401,
        // which is reported as a failure.
        waitFor(() -> mResults.size() == 1);
        // NetworkManager takes the Cookie header from CookieManager for the request url, so this
        // url has to match the keepSession request.
        CookieManager.getInstance().setCookie("https://api.service.example/app/api/keepSession", "session=1");
        apiManager.keepSession();
        waitFor(() -> mResults.size() == 2);
        Utility.setApiServer(RuntimeEnvironment.getApplication(), "https://gone.example");
        apiManager.keepSession();
        Thread.sleep(500); // an unreachable server is not reported
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("false keep_session 401", "true keep_session "), mResults);
    }

    @Test
    public void getIpInfoSucceeds() throws Exception {
        start(List.of(), List.of(), Map.of()).getIpInfo();
        waitFor(() -> !mResults.isEmpty());

        assertEquals(List.of("true get_ip_info "), mResults);
    }
}
