/*
 * Posts JSON commands over HTTPS to a device's /message endpoint and reports each outcome to the
 * registered ChannelRequestListener objects. The constructor loads a PKCS12 client key store from
 * a raw resource, wraps it in PinnedSslSocketFactory and registers that factory for https in the
 * shared AsyncHttpClient. sendAction and zapChannel build the payload by string concatenation,
 * post it, and route the result through a callback that calls one notify method with 2000 on
 * success or 1000 on failure. The listener list and listenerCount are shared state that
 * addListener and removeListener keep in step.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.entity.StringEntity;

public final class MessageSender {
    String action;
    String params;
    boolean zapPending;
    int channelNumber;
    public Context context;
    int listenerCount = 0;
    public String lastMessage;
    public String pinCode;
    private ArrayList<ChannelRequestListener> listeners;
    public AsyncHttpClient httpClient;


    /**
     * Both outcomes of an action request go to onStarted; only the code, 2000 or 1000, tells them
     * apart.
     */
    private RemoteCallback actionCallback = new RemoteCallback() {
        @Override
        public final void onSuccess(byte[] response) {
            String resultText = MessageSender.bytesToString(response);
            notifyStarted(2000);
        }
        @Override
        public final void onFailure(byte[] response) {
            String errorText = MessageSender.bytesToString(response);
            notifyStarted(1000);
        }
    };


    /**
     * Zap outcomes go to onSucceeded with 2000 on success and 1000 on failure.
     */
    private RemoteCallback zapCallback = new RemoteCallback() {
        @Override
        public final void onSuccess(byte[] response) {
            String resultText = MessageSender.bytesToString(response);
            notifySucceeded(2000);
        }
        @Override
        public final void onFailure(byte[] response) {
            String errorText = MessageSender.bytesToString(response);
            notifySucceeded(1000);
        }
    };

    /**
     * Reports through onFailed with 2000 on success and 1000 on failure.
     */
    public RemoteCallback statusCallback = new RemoteCallback() {
        @Override
        public final void onSuccess(byte[] response) {
            String resultText = MessageSender.bytesToString(response);
            notifyFailed(2000);
        }
        @Override
        public final void onFailure(byte[] response) {
            String errorText = MessageSender.bytesToString(response);
            notifyFailed(1000);
        }
    };

    public MessageSender(Context mContext) {
        this.context = mContext;
        this.listeners = new ArrayList<>();
        this.httpClient = new AsyncHttpClient();
        AsyncHttpClient httpClient = this.httpClient;
        PinnedSslSocketFactory socketFactory = createTlsFactory(mContext);
        // Register the client-certificate socket factory for https on port 443
        this.httpClient.getHttpClient().getConnectionManager().getSchemeRegistry().register(new Scheme("https", socketFactory, 443));
        // The timeout is in milliseconds, so 30000 is 30 seconds.
        httpClient.setTimeout(30000);

    }


    public final void addListener(ChannelRequestListener listener) {
        this.listeners.add(listener);
        // The notify loops use listenerCount as their bound, so the list must change only through
        // these two methods. A listener added twice is called twice, and remove drops only its
        // first occurrence.
        this.listenerCount = this.listeners.size();
    }

    public final void removeListener(ChannelRequestListener listener) {
        this.listeners.remove(listener);
        this.listenerCount = this.listeners.size();
    }

    public final void notifyFailed(int code) {
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners.get(i).onFailed(code);
        }
    }

    final void notifyStarted(int code) {
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners.get(i).onStarted(code);
        }
    }

    final void notifySucceeded(int code) {
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners.get(i).onSucceeded(code);
        }
    }

    public final void sendAction(String localIp, String action, String params) {
        this.action = action;
        this.params = params;
        // params is placed inside quotes exactly as given, so it must already be valid JSON string
        // content. Example: action "key" and params "ok" give {"action" : "key", "params" : "ok"
        // }.
        String payload = "{\"action\" : \"" + action + "\", \"params\" : \"" + params + "\" }";
        try {
            StringEntity jsonPayload = new StringEntity(payload);
            AsyncHttpClient httpClient = this.httpClient;

            httpClient.post(this.context, "https://" + localIp + "/message", jsonPayload, "application/json", this.actionCallback);
        } catch (Exception e) {
            // A failure before sending is reported like a failed request, through onStarted with
            // 1000.
            notifyStarted(1000);
        }
    }

    public final void zapChannel(String localIp, int channelNumber) {
        this.channelNumber = channelNumber;
        this.zapPending = false;
        // The channel number goes in as a JSON number inside a nested params object. Example: 5
        // gives {"action" : "zap", "params" : {"channelNumber" : 5 } }.
        String payload = "{\"action\" : \"zap\", \"params\" : {\"channelNumber\" : " + channelNumber + " } }";
        try {
            StringEntity jsonPayload = new StringEntity(payload);
            AsyncHttpClient httpClient = this.httpClient;

            httpClient.post(this.context, "https://" + localIp + "/message", jsonPayload, "application/json", this.zapCallback);
        } catch (Exception e) {
            // A failure before sending matches zapCallback's failure path: onSucceeded with 1000.
            notifySucceeded(1000);
        }
    }

	private static PinnedSslSocketFactory createTlsFactory(final Context context) {
        PinnedSslSocketFactory socketFactory = null;
        try{
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            final InputStream instr = context.getResources().openRawResource(RawResourceIds.Raw.r7rcu);
            // The same password is used for the store here and for the key entries at init below.
            keyStore.load(instr, "".toCharArray());

            instr.close();
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            keyManagerFactory.init(keyStore, "".toCharArray());

            socketFactory = new PinnedSslSocketFactory(keyStore, keyManagerFactory);
        }catch (Exception e){
            // Any failure to load the keys becomes an AssertionError, so the MessageSender
            // constructor fails with it.
            throw new AssertionError(e);
        }
        return socketFactory;
    }

    static String bytesToString(final byte[] response) {
        String text = null;
        try {
            // Decodes with the platform default charset. If decoding throws, for example on a null
            // array, the method returns null.
            text = new String(response);
        } catch (final Exception e) {
        }
        return text;
    }
}
