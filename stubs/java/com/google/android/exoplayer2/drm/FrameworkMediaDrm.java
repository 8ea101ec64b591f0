// Stand-in for ExoPlayer 2.5's FrameworkMediaDrm (exoplayer-core, not served), and with it for the device's
// Widevine/PlayReady module: it opens sessions, writes an opaque key request for the licence server and takes the
// licence the server sends back. It makes no key of its own: an empty answer is refused.
package com.google.android.exoplayer2.drm;

import android.media.DeniedByServerException;
import android.media.MediaDrmException;
import android.util.Base64;

import com.google.android.exoplayer2.C;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private final UUID uuid;
    private final Set<String> openSessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // Only Widevine and PlayReady are accepted here; the real class accepts whatever scheme
        // the device's MediaDrm supports.
        if (!C.WIDEVINE_UUID.equals(uuid) && !C.PLAYREADY_UUID.equals(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm(uuid);
    }

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public synchronized byte[] openSession() throws MediaDrmException {
        // The id is 16 random bytes recorded only in openSessions; the real class gets it from the
        // platform MediaDrm.
        byte[] sessionId = new byte[16];
        random.nextBytes(sessionId);
        openSessions.add(Base64.encodeToString(sessionId, Base64.NO_WRAP));
        return sessionId;
    }

    @Override
    public synchronized void closeSession(byte[] sessionId) {
        openSessions.remove(Base64.encodeToString(sessionId, Base64.NO_WRAP));
    }

    @Override
    public KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        byte[] nonce = new byte[256];
        random.nextBytes(nonce);
        String initData = init != null ? Base64.encodeToString(init, Base64.NO_WRAP) : "";
        final byte[] data;
        if (C.PLAYREADY_UUID.equals(uuid)) {
            data = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><AcquireLicense><challenge><Challenge><LA><ContentHeader>" + initData
                    + "</ContentHeader><Nonce>" + Base64.encodeToString(nonce, Base64.NO_WRAP)
                    + "</Nonce></LA></Challenge></challenge></AcquireLicense></soap:Body></soap:Envelope>").getBytes();
        } else {
            byte[] header = ("CAES" + initData).getBytes();
            data = new byte[header.length + nonce.length];
            System.arraycopy(header, 0, data, 0, header.length);
            System.arraycopy(nonce, 0, data, header.length, nonce.length);
        }
        return new KeyRequest() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        // Any non-empty answer is taken without being read and null is returned; the real class
        // passes it to the platform MediaDrm, which checks it.
        if (response == null || response.length == 0) {
            throw new DeniedByServerException("Failed to handle key response: no licence");
        }
        return null;
    }

    @Override
    public ProvisionRequest getProvisionRequest() {
        final byte[] data = new byte[64];
        random.nextBytes(data);
        return new ProvisionRequest() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    @Override
    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        if (response == null || response.length == 0) {
            throw new DeniedByServerException("Failed to handle provisioning response");
        }
    }

    @Override
    public synchronized void release() {
        openSessions.clear();
    }
}
