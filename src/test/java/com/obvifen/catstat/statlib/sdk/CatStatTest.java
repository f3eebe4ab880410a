/*
 * Starts a local HTTP server on a free port, points CatStat at it through the catstat.postUrl
 * system property, calls postData and captures the single body that arrives. The body is split and
 * URL-decoded back into fields, which are checked for service, gameId and non-ASCII names, and its
 * sign is recomputed with PlatformSdkTest.catStatSign. The reply's text must then appear in the
 * log under the tag "response:".
 */
package com.obvifen.catstat.statlib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obvifen.platform.PlatformSdkTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CatStatTest {

    @Test
    public void postDataSendsTheFieldsSignedWithTheKeyToThePostUrl() throws Exception {
        // Capacity 1 because exactly one POST is expected; poll below waits up to 10 seconds for
        // it.
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Set before init so CatStat sends to this server; it is cleared in finally so later tests
        // do not inherit it.
        System.setProperty("catstat.postUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/Active.php");
        try {
            CatStat.getInstance().init(RuntimeEnvironment.getApplication(), "game-7", "secret-7");
            CatStat.getInstance().postData("u1", "1", "r1", "英雄 one", "s1", "一服");
            String body = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(body);

            TreeMap<String, String> fields = new TreeMap<>();
            // Split on "&" and only the first "=", then decoded, mirroring genUrlString;
            // URLDecoder turns "+" back into a space, so "英雄 one" compares equal.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            assertEquals("active", fields.get("service"));
            assertEquals("game-7", fields.get("gameId"));
            assertEquals("英雄 one", fields.get("roleName"));
            assertEquals("一服", fields.get("serverName"));
            // The sign is removed before recomputing because it is not part of its own hash input.
            String sign = fields.remove("sign");
            assertEquals(PlatformSdkTest.catStatSign(fields, "secret-7"), sign);

            // The answer reaches CatStat's log.
            for (int i = 0; i < 100 && ShadowLog.getLogsForTag("response:").isEmpty(); i++) Thread.sleep(100);
            // The loop above polls up to 100 times, 100 ms apart, about 10 seconds, because the
            // reply is logged off the test thread.
            assertEquals("{\"code\":0}", ShadowLog.getLogsForTag("response:").get(0).msg);
        } finally {
            System.clearProperty("catstat.postUrl");
            server.stop(0);
        }
    }
}
