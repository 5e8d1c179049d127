/*
 * Sends requests through ApiRequest and ApiObservable to an /echo handler added to the shared test
 * server, then checks what reached the server and what came back. The handler records the raw
 * query and body in received and replies with small JSON, with unreadable text on /echo/bad, or
 * with status 500 on /echo/error. The callback appends every result or exception to answers in
 * arrival order.
 */
package com.renronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renronia.helper.MatchListResponse;
import com.renronia.helper.UrlResponse;
import com.renronia.network.ApiCallback;
import com.renronia.network.ApiObservable;
import com.renronia.network.ApiRequest;
import com.renronia.network.HttpMethod;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiRequestTest extends AppTest {
    /**
     * Thread-safe because the callback and the test thread may reach it from different threads.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onSuccess(Object data) {
            answers.add(data);
        }

        @Override
        public void onError(Exception e) {
            answers.add(e);
        }
    };
    private Activity activity;
    private String address;
    /**
     * volatile since the server's handler thread writes it and the test thread reads it.
     */
    private volatile String received;

    @Before
    public void echo() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        address = activity.getString(R.string.matchList);
        // JUnit runs AppTest's @Before first, so server has already started and this handler
        // shares its port.
        server.createContext("/echo", exchange -> {
            received = exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            byte[] body = !path.equals("/echo/bad")
                    ? "{\"success\":true,\"url\":\"ok\"}".getBytes(StandardCharsets.UTF_8)
                    : "not json".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/echo/error") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private void send(HttpMethod method, String path, HashMap<String, String> params, Class<?> type) throws Exception {
        // Example: an address ending in /matchList becomes one ending in /echo/bad; nothing else
        // is called on the new request, so building it must send it, and settle waits for the
        // answer.
        new ApiRequest<>(callback, method, address.replace("/matchList", path), params, type, activity);
        settle();
    }

    @Test
    public void getSendsQueryParametersAndParsesTheAnswer() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "a b");
        send(HttpMethod.GET, "/echo", params, UrlResponse.class);

        // The space in "a b" must arrive percent-encoded as %20 rather than as a plus sign,
        // followed by the separator space.
        assertTrue(received.startsWith("q=a%20b "));
        UrlResponse answer = (UrlResponse) answers.get(0);
        assertTrue(answer.success);
        assertEquals("ok", answer.url);
    }

    @Test
    public void postSendsFormFields() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("team", "Lions");
        send(HttpMethod.POST, "/echo", params, UrlResponse.class);

        // A name="team" part header in the body means POST parameters travel as multipart form
        // fields.
        assertTrue(received.contains("name=\"team\""));
        assertTrue(received.contains("Lions"));
        assertEquals("ok", ((UrlResponse) answers.get(0)).url);
    }

    @Test
    public void unreadableBodyOrErrorStatusReachesOnError() throws Exception {
        // Status 200 with a body that is not JSON must end in an exception, and in only one
        // answer.
        send(HttpMethod.GET, "/echo/bad", null, MatchListResponse.class);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof Exception);

        send(HttpMethod.GET, "/echo/error", null, UrlResponse.class);
        assertEquals(2, answers.size());
        assertTrue(answers.get(1) instanceof IOException);
    }

    @Test
    public void observableHandsAnswersAndRefusedCallsToObservers() throws Exception {
        ApiObservable observable = new ApiObservable();
        observable.addObserver((o, arg) -> answers.add(arg));
        observable.fetch(activity, null, null, address, MatchListResponse.class);
        settle();
        // The real /matchList path answers with the two matches in AppTest's DATA.
        assertEquals(2, ((MatchListResponse) answers.get(0)).matches.size());

        // Once the server stops, the next fetch cannot connect, and observers must receive the
        // IOException itself as the argument.
        server.stop(0);
        observable.fetch(activity, null, null, address, MatchListResponse.class);
        settle();
        assertTrue(answers.get(1) instanceof IOException);
    }
}
