/*
 * Starts a JDK HttpServer on a free loopback port and points the hnm.server property at it, so
 * requests the app builds for its own API host reach this server. The handler records method, URI
 * and body in requests and replies with one fixed JSON body, giving 404 for paths under /missing.
 * The shared callback puts either success with the body or failed into results. Tests poll both
 * queues with timeouts because the replies arrive on other threads.
 */
package com.ixlevex.hnm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/** The server setting (hnm.server) on and off, and a non-2xx reply reaching failed(). */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Each test makes one call, so the first entry in results is that call's outcome; the 10 s
     * poll makes a lost reply fail the test rather than hang it.
     */
    private final HttpClient.MyCallback callback = new HttpClient.MyCallback() {
        @Override
        public void success(Response response) throws IOException {
            results.add("success " + response.body().string());
        }

        @Override
        public void failed(IOException e) {
            results.add("failed");
        }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] reply = "{\"code\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            // The body is sent with the 404 as well, so only the status tells the two replies
            // apart.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        System.setProperty("hnm.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Clearing the property keeps it from leaking into later tests, which would otherwise
        // route their URLs here.
        System.clearProperty("hnm.server");
        server.stop(0);
    }

    @Test
    public void settingOnSendsDaoRequestToLocalServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new ServerDataDaoImpl().setting(ctx, "index", callback);
        assertEquals("success {\"code\":\"1\"}", results.poll(10, TimeUnit.SECONDS));
        String request = requests.poll(1, TimeUnit.SECONDS);
        // Expects a POST to the DAO's setting path with page=index in the query and a form body
        // that starts with appCookie=.
        assertTrue(request, request.startsWith("POST /app/app/setting?page=index appCookie="));
    }

    @Test
    public void urlUnchangedWhenSettingOffOrHostElsewhere() {
        // With the property set, a URL on another host is returned unchanged.
        assertEquals("https://cdn.example.com/a.png", HttpClient.serverUrl("https://cdn.example.com/a.png"));
        System.clearProperty("hnm.server");
        // With the property cleared, even an API host URL is returned unchanged.
        assertEquals("https://api.example/app/x?y=1", HttpClient.serverUrl("https://api.example/app/x?y=1"));
    }

    @Test
    public void non2xxReplyGoesToFailed() throws Exception {
        // The API host is routed to the local server, whose /missing path answers 404; the test
        // expects that to reach failed(), not success().
        HttpClient.getInstance(RuntimeEnvironment.getApplication()).get("https://api.example/missing/a.json", callback);
        assertEquals("failed", results.poll(10, TimeUnit.SECONDS));
    }
}
