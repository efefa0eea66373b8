/*
 * Runs WebRequest against a local JDK HttpServer that records each body and raw query and always
 * answers {"flag":1}. The three requests cover a form POST, a JSON POST, and a GET whose JSON
 * becomes the query. Each result reaches the delegate, which logs the calls in order. A last
 * request to port 1 checks which thread its failure is reported on.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class WebRequestTest extends AppTestBase {

    private final List<String> calls = new ArrayList<>();
    private final AsyncResponse delegate = new AsyncResponse() {
        @Override
        public void processFinish(String methodName, String results) {
            calls.add(methodName + " -> " + results);
        }

        @Override
        public void processError() {
            // Records which thread the error arrived on, for the final check.
            calls.add(Looper.getMainLooper().isCurrentThread() ? "error on the main thread" : "error off it");
        }
    };

    @Test
    public void postSendsTheFormOrTheJsonGetEncodesItsQueryAndFailuresReportAnError() throws Exception {
        List<String> bodies = new ArrayList<>();
        List<String> queries = new ArrayList<>();
        // Port 0 binds any free loopback port, and a backlog of 0 leaves the queue size to the
        // system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            queries.add(ex.getRequestURI().getRawQuery());
            byte[] answer = "{\"flag\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        try {
            // The requests below name an x.example URL, yet the bodies recorded here show they
            // reach the server set in loothub.server.
            System.setProperty("loothub.server", "http://127.0.0.1:" + http.getAddress().getPort());
            List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("method", "Test"),
                    new BasicNameValuePair("city", "Bad Kötzting 2"));
            post(new WebRequest(RuntimeEnvironment.getApplication(), delegate, "https://x.example/api/page.php",
                    AppConstants.RequestType.POST, "Test", form));
            // The body is form-encoded, so decoding it gives the pairs joined by & and =, with the
            // umlaut and spaces intact; the name Test is passed on to processFinish.
            assertEquals("method=Test&city=Bad Kötzting 2", URLDecoder.decode(bodies.get(0), StandardCharsets.UTF_8));
            assertEquals("Test -> {\"flag\":1}", calls.get(0));

            post(new WebRequest(RuntimeEnvironment.getApplication(), delegate, "https://x.example/api/page.php",
                    AppConstants.RequestType.POST, new JSONObject().put("city", "Köln"), form));
            assertEquals("{\"city\":\"Köln\"}", bodies.get(1));
            // A JSON body comes with no method name, so processFinish gets null and the log shows
            // the text null.
            assertEquals("null -> {\"flag\":1}", calls.get(1));

            post(new WebRequest(RuntimeEnvironment.getApplication(), delegate, "https://x.example/api/page.php",
                    AppConstants.RequestType.GET, new JSONObject().put("city", "Bad Kötzting & Co #2")
                            .put("n", "1=1"), null));
            List<String> pairs = new ArrayList<>();
            // Each pair is decoded after splitting, so an & or = inside a value only survives if
            // WebRequest encoded it; decoding the whole query first would hide that.
            for (String pair : queries.get(2).split("&")) {
                pairs.add(URLDecoder.decode(pair, StandardCharsets.UTF_8));
            }
            assertEquals(Arrays.asList("city=Bad Kötzting & Co #2", "n=1=1"), pairs);
            assertEquals("null -> {\"flag\":1}", calls.get(2));
        } finally {
            http.stop(0);
        }

        // A failure on a real worker thread, as on a phone, reaches the delegate on the main thread.
        System.setProperty("loothub.server", "http://127.0.0.1:1");
        ShadowPausedAsyncTask.reset();
        new WebRequest(RuntimeEnvironment.getApplication(), delegate, "https://x.example/api/page.php",
                AppConstants.RequestType.POST, "Test", new ArrayList<NameValuePair>()).execute();
        // Polls up to 500 times at 10 ms each, about five seconds, and idles the main looper each
        // time so a callback posted there can run. It stops once a fourth call is logged.
        for (int i = 0; i < 500 && calls.size() < 4; i++) {
            Thread.sleep(10);
            idle();
        }
        // There is exactly one call beyond the three earlier ones, and it ran on the main thread.
        assertEquals(Arrays.asList("error on the main thread"), calls.subList(3, calls.size()));
    }

    /**
     * Executes the request, then idles, so its result is logged before the asserts read it.
     */
    private static void post(WebRequest request) {
        request.execute();
        idle();
    }
}
