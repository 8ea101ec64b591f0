/*
 * An X509 trust manager whose client and server checks both return without throwing, so every
 * certificate chain passes, and whose accepted issuer list is one empty array built once and
 * returned by each call.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class AcceptAllTrustManager implements X509TrustManager
{
    private final X509Certificate[] acceptedIssuers;

    public AcceptAllTrustManager() {
        this.acceptedIssuers = new X509Certificate[0];
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.acceptedIssuers;
    }
}
