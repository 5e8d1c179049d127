/*
 * Base for the app's Robolectric tests: before each test it writes DATA to a fresh temporary file
 * and starts Backend on the port of the app's match list address, and afterwards it stops that
 * server. A test changes the answers by calling write, because Backend rereads the file on each
 * request. settle lets a test wait for requests, and pull triggers a refresh.
 */
package com.renronia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.Backend;
import okhttp3.Dispatcher;

/** Runs the app's code against the backend stand-in, on data that each test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Path data;
    protected HttpServer server;

    /**
     * Lions vs Tigers is live and has a url for type 2, and Eagles vs Wolves is upcoming; tests
     * edit this text with replace before writing it.
     */
    protected static final String DATA = """
            {"matches": [
              {"matchId": "7", "title": "Lions vs Tigers", "time": "Live", "videoId": "v7", "isUpcoming": false,
               "urls": {"2": "v7-highlights"}},
              {"matchId": "8", "title": "Eagles vs Wolves", "time": "Sat 14:00", "videoId": "v8", "isUpcoming": true}],
             "addList": [{"title": "Promo", "desc": "Promo text", "image": "", "url": "com.example.promo"}],
             "messageShow": true, "commentBox": "Say hello", "url": "https://example.com/hello"}
            """;

    @Before
    public void startBackend() throws Exception {
        data = folder.newFile("data.json").toPath();
        write(DATA);
        server = Backend.start(RuntimeEnvironment.getApplication().getString(R.string.matchList), data);
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    protected void write(String json) throws Exception {
        Files.writeString(data, json);
    }

    /** Waits until no request is in flight, then runs what their answers posted to the main thread. */
    protected static void settle() throws InterruptedException {
        Dispatcher dispatcher = MyApplication.getClient().dispatcher();
        // Polls every 10 ms for at most 1000 rounds, about ten seconds, then idles the looper
        // anyway, so a stuck request fails the assertions instead of hanging the test.
        for (int i = 0; i < 1000 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull on the layout does: its refresh listener is told. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reflection is used because the layout offers no public way to fire its listener; with no
        // listener set, the value read is null and onRefresh throws NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
