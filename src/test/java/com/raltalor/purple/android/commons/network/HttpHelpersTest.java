package com.raltalor.purple.android.commons.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {

    @Test
    public void requestsCarryTheAppUserAgentAndGoThroughTaggedSockets() throws IOException {
        AtomicReference<String> userAgent = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String previousAgent = System.getProperty("http.agent");
        System.setProperty("http.agent", "Dalvik/2.1.0");
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(new TaggingSocketFactory())
                    .addInterceptor(UserAgentInterceptor.forAppNameAndVersion("Purple", "3.17.0"))
                    .build();
            try (Response response = client.newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/status").build()).execute()) {
                assertEquals("ok", response.body().string());
            }
            assertEquals("Purple/3.17.0 Dalvik/2.1.0", userAgent.get());
        } finally {
            if (previousAgent != null) {
                System.setProperty("http.agent", previousAgent);
            } else {
                System.clearProperty("http.agent");
            }
            server.stop(0);
        }
    }
}
