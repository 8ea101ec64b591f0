/*
 * Builds a TLS client context from a PKCS12 key store whose bytes and password come from native
 * methods in the library that the static block loads. The resulting socket factory is installed as
 * the process-wide default for HttpsURLConnection and is also returned. The method returns null if
 * any step throws.
 */
package com.pelvenix.android.external;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class CplusJni {
    public static native byte [] getCplusPKCS12Cert();
    public static native byte [] getCplusPKCS12Pass();

    static {
        System.loadLibrary("cplusnative");
    }

    public static SSLSocketFactory createSslSocketFactory(){
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            byte[] jniCert = getCplusPKCS12Cert();
            // Characters outside the printable range are stripped from the native password bytes
            // before they are used.
            String jniPassKeyStore = new String(getCplusPKCS12Pass()).replaceAll("[^\\p{Print}]", "");
            InputStream inStream = new ByteArrayInputStream(jniCert);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] password = jniPassKeyStore.toCharArray();
            keyStore.load(inStream, password);
            inStream.close();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            // The same password unlocks both the store and its key entries.
            keyManagerFactory.init(keyStore, jniPassKeyStore.toCharArray());
            // Null trust managers and random source leave the platform defaults in place.
            sslcontext.init(keyManagerFactory.getKeyManagers(), null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
            sslSocketFactory = sslcontext.getSocketFactory();
        } catch (Exception e) {

        }
        return sslSocketFactory;
    }
}
