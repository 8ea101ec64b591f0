package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The phone's WebSocket to one TV app (WebsocketIOService). Messages sent before the socket is
 * open are queued by OkHttp; a closed or failed socket is opened again on the next send.
 */
public final class SocketSession {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build();

    private final String url;
    private WebSocket webSocket;

    public SocketSession(String host, int port) {
        this.url = "ws://" + host + ":" + port + "/";
    }

    public synchronized void send(String message) {
        if (webSocket == null) {
            webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                @Override
                public void onClosing(WebSocket socket, int code, String reason) {
                    // Answers the peer's close with normal closure, code 1000.
                    socket.close(1000, null);
                    dropped(socket);
                }

                @Override
                public void onClosed(WebSocket socket, int code, String reason) {
                    dropped(socket);
                }

                @Override
                public void onFailure(WebSocket socket, Throwable t, Response response) {
                    dropped(socket);
                }
            });
        }
        webSocket.send(message);
    }

    synchronized void dropped(WebSocket socket) {
        // The comparison stops a late callback from an old socket from clearing a newer one.
        if (webSocket == socket) {
            webSocket = null;
        }
    }

    public synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            // Clearing the field right away means the later onClosed for this socket finds another
            // value and changes nothing.
            webSocket = null;
        }
    }
}
