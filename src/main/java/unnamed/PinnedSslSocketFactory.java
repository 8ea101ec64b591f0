/*
 * An SSLSocketFactory for the Apache HTTP client port that makes every socket from its own
 * SSLContext. Key managers from the given factory supply the client certificate, and
 * AcceptAllTrustManager is the only trust manager. initContext chooses the enabled protocols and
 * cipher suites once, and createSocket and createLayeredSocket apply both lists to each new
 * socket. The hostname verifier is the library's browser-compatible one.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.Args;

public final class PinnedSslSocketFactory extends SSLSocketFactory
{
    private SSLContext sslContext;
    private String[] protocols;
    private String[] cipherSuites;

    public PinnedSslSocketFactory(final KeyStore keyStore, final KeyManagerFactory factory) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        this.initContext(factory.getKeyManagers(), new TrustManager[] { new AcceptAllTrustManager() }, new SecureRandom());
    }

    private void initContext(final KeyManager[] keyManagers, final TrustManager[] trustManagers, final SecureRandom secureRandom) throws NoSuchAlgorithmException, KeyManagementException {
        this.sslContext = SSLContext.getInstance("TLS");
        this.sslContext.init(keyManagers, trustManagers, secureRandom);
        // Both selectors open sockets from sslContext, so they must run after init;
        // getSocketFactory on a context that has not been initialised throws
        // IllegalStateException.
        this.protocols = this.selectProtocols();
        this.cipherSuites = this.selectCipherSuites();
        X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        // Throws IllegalArgumentException if the verifier is null, before it is installed.
        Args.notNull(verifier, "Hostname verifier");
        setHostnameVerifier(verifier);
    }

    @Override
    public final Socket createLayeredSocket(final Socket socket, final String host, final int port, final HttpContext context) throws IOException {
        // Wraps an already connected plain socket. The final true means closing the SSL socket
        // also closes the wrapped socket.
        final SSLSocket sslSocket = (SSLSocket)this.sslContext.getSocketFactory().createSocket(socket, host, port, true);
        sslSocket.setEnabledProtocols(this.protocols);
        sslSocket.setEnabledCipherSuites(this.cipherSuites);
        return sslSocket;
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected socket with the same protocol and suite limits; the caller
        // connects it later.
        final SSLSocket sslSocket = (SSLSocket)this.sslContext.getSocketFactory().createSocket();
        sslSocket.setEnabledProtocols(this.protocols);
        sslSocket.setEnabledCipherSuites(this.cipherSuites);
        return sslSocket;
    }

    // Keeps the TLS versions the socket supports, falling back to TLSv1
    private String[] selectProtocols() {
        // Candidates run from oldest to newest, and the result keeps this order. Example:
        // supported protocols TLSv1 and TLSv1.2 give {TLSv1, TLSv1.2}.
        final String[] candidates = { "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
        SSLSocket sslSocket = null;
        final String[] supportedProtocols;
        try {
            sslSocket = (SSLSocket)this.sslContext.getSocketFactory().createSocket();
            supportedProtocols = sslSocket.getSupportedProtocols();
        }
        catch (Exception ex) {
            // If the probe socket cannot be made, only TLSv1 is enabled. The finally block still
            // runs before this return.
            return new String[] { "TLSv1" };
        }
        finally {
            // The probe socket is closed in every case, and errors from closing it are ignored.
            if (sslSocket != null) {
                try {
                    sslSocket.close();
                }
                catch (IOException ex) {}
            }
        }
        final ArrayList list = new ArrayList();
        // 4 is the number of candidates; a candidate is kept only if the socket lists it as
        // supported.
        for (int i = 0; i < 4; ++i) {
            if (Arrays.asList(supportedProtocols).contains(candidates[i])) {
                list.add(candidates[i]);
            }
        }
        return (String[])list.toArray(new String[0]);
    }
    
    private String[] selectCipherSuites() {
        final ArrayList list = new ArrayList();
        // Copies the context's default cipher suites unchanged and in order.
        for (final String suite : this.sslContext.getSocketFactory().getDefaultCipherSuites()) {
            list.add(suite);
        }
        return (String[])list.toArray(new String[list.size()]);
    }
}
