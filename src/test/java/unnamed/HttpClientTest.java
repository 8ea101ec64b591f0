/*
 * Drives HttpClient.sendSync with a listener, against the backend server started before each test
 * or against a raw socket. Recorder keeps the callback names in order. It guards the list with a
 * lock because callbacks arrive both on the worker and on the main thread. await polls by idling
 * the main looper, so callbacks posted there run while the test waits. The cases are a success
 * (onComplete off the main thread, then onSuccess with the same bytes), an HTTP error, having no
 * network, and a body cut short.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private Context context;
    private String base;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A base URL is fetched for each test. The paths used below are resolved against it.
        base = BackendServer.start().baseUrl();
    }

    /** Records the listener calls in order, with the thread each one ran on. */
    private static final class Recorder implements HttpClient.ResponseListener {
        final List<String> calls = new ArrayList<>();
        byte[] completed;
        byte[] succeeded;
        int status;
        /**
         * Volatile because it is written on the thread running onComplete and read by the test
         * thread.
         */
        volatile boolean completedOnMain;

        @Override
        public void onComplete(byte[] data) {
            completedOnMain = Looper.myLooper() == Looper.getMainLooper();
            completed = data;
            // Callbacks come from more than one thread, so each append to calls holds its lock, as
            // does the read in await.
            synchronized (calls) { calls.add("complete"); }
        }

        @Override
        public void onSuccess(byte[] data) {
            succeeded = data;
            synchronized (calls) { calls.add("success"); }
        }

        @Override
        public void onFailure(int statusCode, byte[] data) {
            status = statusCode;
            synchronized (calls) { calls.add("failure"); }
        }

        @Override
        public void onNetworkUnavailable() {
            synchronized (calls) { calls.add("unavailable"); }
        }

        /**
         * Polls for up to 10 seconds. Each pass idles the main looper so posted callbacks run,
         * then checks the count and sleeps 20 ms. On timeout it returns quietly and the assertions
         * on calls fail instead.
         */
        void await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (calls) {
                    if (calls.size() >= count) return;
                }
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void parsesOnTheWorkerThenDeliversTheSameBodyOnTheMainThread() throws Exception {
        Recorder recorder = new Recorder();
        new HttpClient().sendSync(context, true, base + "/start/android", null, null, 1, recorder);
        // Waits for two calls, onComplete and then onSuccess.
        recorder.await(2);

        assertEquals(java.util.Arrays.asList("complete", "success"), recorder.calls);
        // onComplete, where the body is parsed, must not run on the main thread.
        assertTrue(!recorder.completedOnMain);
        assertTrue(new String(recorder.succeeded, "UTF-8").contains("startItem"));
        // onSuccess gets the same bytes that onComplete saw.
        assertArrayEquals(recorder.completed, recorder.succeeded);
    }

    @Test
    public void anHttpErrorGoesToOnFailureWithItsStatusAndNeverToOnComplete() throws Exception {
        Recorder recorder = new Recorder();
        HttpClient client = new HttpClient();
        client.sendSync(context, false, base + "/no/such/page", null, null, 1, recorder);
        recorder.await(1);

        // A 404 reaches only onFailure; neither onComplete nor onSuccess is called.
        assertEquals(java.util.Collections.singletonList("failure"), recorder.calls);
        assertEquals(404, recorder.status);
        // Without a listener, an HTTP error still returns a non-null result. Compare the offline
        // case, which returns null.
        assertNotNull(client.sendSync(context, false, base + "/no/such/page", null, null, 1));
    }

    @Test
    public void offlineTheListenerHearsNetworkUnavailableAndTheSyncFormGetsNull() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the shadow ConnectivityManager reports the device as
        // offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        Recorder recorder = new Recorder();
        HttpClient client = new HttpClient();
        client.sendSync(context, true, base + "/start/android", null, null, 1, recorder);
        recorder.await(1);

        assertEquals(java.util.Collections.singletonList("unavailable"), recorder.calls);
        // The synchronous form without a listener returns null when offline.
        assertNull(client.sendSync(context, true, base + "/start/android", null, null, 1));
    }

    @Test
    public void aBodyCutShortIsNotDeliveredAsAnEmptySuccess() throws Exception {
        // Port 0 lets the system pick a free port.
        final ServerSocket server = new ServerSocket(0);
        Thread answer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    // Reads the request before answering, so the client sees a reply to what it
                    // sent.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // The header promises 100 bytes of body, but only 5 are sent before the socket
                    // closes.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"a\":".getBytes("UTF-8"));
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        answer.start();
        Recorder recorder = new Recorder();
        new HttpClient().sendSync(context, true, "http://127.0.0.1:" + server.getLocalPort() + "/start", null, null, 1, recorder);
        recorder.await(1);
        // Lets the answering thread finish before its server socket is closed.
        answer.join(5000);
        server.close();

        // The truncated body is reported as network unavailable, not as a success with an empty or
        // partial body.
        assertEquals(java.util.Collections.singletonList("unavailable"), recorder.calls);
    }
}
