/*
 * Stand-in for the app's API server, its site domains and the IP lookup api.myip.com, on
 * 127.0.0.1:443 only. A host started with a code answers that code to every request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private final HttpsServer mServer;
    private final JSONObject mVersion;
    private final Map<String, Integer> mHostCodes;
    private final Map<String, Integer> mRequestCounts = new ConcurrentHashMap<>();

    public StubServer(JSONArray domains, JSONArray ips, Map<String, Integer> hostCodes) throws Exception {
        mVersion = new JSONObject().put("status", "200").put("domains", domains).put("ips", ips);
        mHostCodes = hostCodes;

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getRequestCount(String path) {
        return mRequestCounts.getOrDefault(path, 0);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        mRequestCounts.merge(path, 1, Integer::sum);

        int code = mHostCodes.getOrDefault(host, HttpURLConnection.HTTP_OK);
        String body = "<html><body>" + host + "</body></html>";
        try {
            if (code != HttpURLConnection.HTTP_OK) {
                body = "";
                if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP)
                    exchange.getResponseHeaders().set("Location", "https://site.example/");
            }
            else if (path.equals("/app/api/getAppVersion")) {
                JSONObject params = new JSONObject(request);
                body = params.has("webSiteType") && params.has("marketingGroup") && params.has("deviceType")
                        ? mVersion.toString()
                        : "{\"status\":\"400\"}";
            }
            else if (path.equals("/app/api/keepSession")) {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                body = cookie != null && cookie.contains("session=") ? "{\"status\":\"200\"}" : "{\"status\":\"401\"}";
            }
            else if (host.equals("api.myip.com")) {
                // Only the ip field is sent; the public api.myip.com also answers country and cc.
                body = new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress()).toString();
            }
        }
        catch (JSONException e) {
            body = "{\"status\":\"400\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
