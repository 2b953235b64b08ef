/*
 * Starts the crash plug-in through AgentManger against a local HTTP server given as the Sentry
 * DSN, then checks what Sentry sends. Expected are the reported exception with the user id and
 * custom keys, an exited session and no debug-level message, plus the init result through the
 * plug-in callback.
 */
package com.belsalix.xsdk.sentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belsalix.example.TestSupport;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.PluginWrapper;
import com.sun.net.httpserver.HttpServer;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashAdapterTest {
    /**
     * Copy-on-write because the server thread adds envelopes while the test thread reads them.
     */
    private final List<String> envelopes = new CopyOnWriteArrayList<>();
    private HttpServer receiver;

    /** A local Sentry receiver, given as the DSN of the developer info. */
    @Before
    public void startReceiver() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the DSN is built.
        receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            // Gzipped envelope bodies are unpacked so their plain text can be searched.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            envelopes.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        PluginWrapper.init(RuntimeEnvironment.getApplication());
        // This writes into the cached developer-info table, which works because getDeveloperInfo
        // returns the same table on every call.
        PluginWrapper.getDeveloperInfo().put("SentryDSN", "http://public@localhost:" + receiver.getAddress().getPort() + "/1");
    }

    @After
    public void stop() {
        // Closing Sentry after each test keeps one test's client from sending to the next test's
        // server.
        Sentry.close();
        receiver.stop(0);
    }

    private boolean received(String text) {
        return envelopes.stream().anyMatch(envelope -> envelope.contains(text));
    }

    @Test
    public void crashPluginStartedByTheCoreReportsToSentry() throws InterruptedException {
        List<String> results = new CopyOnWriteArrayList<>();
        PluginWrapper.setCallback((plugin, code, msg) -> results.add(plugin + " " + code + " " + msg));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AgentManger.getInstance().init(host);
        // The callback already holds the sentry result when init returns.
        assertEquals(List.of("sentry 0 init success"), results);

        InterfaceCrash crash = AgentManger.getInstance().getCrashPlugin();
        assertTrue(crash.isFunctionSupported("reportException"));
        assertFalse(crash.isFunctionSupported("payOrder"));
        crash.setUserIdentifier("player-7");
        Hashtable<String, String> key = new Hashtable<>();
        key.put("stage", "boss-3");
        crash.setCustomKey(key);
        Hashtable<String, Object> keys = new Hashtable<>();
        keys.put("gold", 2500);
        crash.setCustomKeys(keys);
        crash.reportException(new IllegalStateException("crash-report-1"));
        // Sent at DEBUG level, this message is expected never to arrive.
        Sentry.captureMessage("debug-only", SentryLevel.DEBUG);
        // onDestroy reaches the plug-in listeners; after it the session is expected to arrive as
        // exited and the Mi platform to log onMainActivityDestory.
        PluginWrapper.onDestroy();
        // flush waits up to 5000 ms for queued envelopes to be sent.
        Sentry.flush(5000);

        TestSupport.waitFor(() -> received("crash-report-1") && received("\"status\":\"exited\""));
        assertTrue(received("\"stage\":\"boss-3\""));
        // The numeric custom key arrives as the string "2500".
        assertTrue(received("\"gold\":\"2500\""));
        assertTrue(received("\"id\":\"player-7\""));
        assertTrue(received("\"environment\":\"development\""));
        assertFalse(received("debug-only"));
        assertTrue(TestSupport.logs("MiCommplatform").contains("onMainActivityDestory"));
    }
}
