// Stand-in for ExoPlayer 2.5's DefaultDrmSessionManager (exoplayer-core, not served): opens a session on the
// media DRM, sends its key request through the callback (on a worker thread) and hands the answer back to the media
// DRM, which refuses an empty one.
package com.google.android.exoplayer2.drm;

import android.media.NotProvisionedException;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    public interface EventListener {

        default void onDrmKeysLoaded() {}

        default void onDrmSessionManagerError(Exception e) {}
    }

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        final Session session = new Session();
        final DrmInitData.SchemeData schemeData = drmInitData != null ? drmInitData.get(uuid) : null;
        if (schemeData == null) {
            session.fail(new IllegalStateException("Media does not support uuid: " + uuid));
            return session;
        }
        // Each session gets its own thread for opening, provisioning and the key exchange, and
        // playbackLooper is never used; the real manager runs these steps through handlers
        // instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    session.sessionId = mediaDrm.openSession();
                    session.state = DrmSession.STATE_OPENED;
                    ExoMediaDrm.KeyRequest keyRequest;
                    try {
                        keyRequest = mediaDrm.getKeyRequest(session.sessionId, schemeData.data, schemeData.mimeType,
                                ExoMediaDrm.KEY_TYPE_STREAMING, optionalKeyRequestParameters);
                    } catch (NotProvisionedException e) {
                        mediaDrm.provideProvisionResponse(
                                callback.executeProvisionRequest(uuid, mediaDrm.getProvisionRequest()));
                        keyRequest = mediaDrm.getKeyRequest(session.sessionId, schemeData.data, schemeData.mimeType,
                                ExoMediaDrm.KEY_TYPE_STREAMING, optionalKeyRequestParameters);
                    }
                    byte[] response = callback.executeKeyRequest(uuid, keyRequest);
                    if (session.state == DrmSession.STATE_RELEASED) {
                        return;
                    }
                    mediaDrm.provideKeyResponse(session.sessionId, response);
                    session.state = DrmSession.STATE_OPENED_WITH_KEYS;
                    if (eventHandler != null && eventListener != null) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                eventListener.onDrmKeysLoaded();
                            }
                        });
                    }
                } catch (Exception e) {
                    if (session.state != DrmSession.STATE_RELEASED) {
                        session.fail(e);
                    }
                }
            }
        }, "DrmSession").start();
        return session;
    }

    @Override
    public void releaseSession(DrmSession<T> drmSession) {
        Session session = (Session) drmSession;
        session.state = DrmSession.STATE_RELEASED;
        if (session.sessionId != null) {
            mediaDrm.closeSession(session.sessionId);
        }
    }

    private final class Session implements DrmSession<T> {

        volatile int state = STATE_OPENING;
        volatile DrmSessionException error;
        volatile byte[] sessionId;

        void fail(final Exception e) {
            error = new DrmSessionException(e);
            state = STATE_ERROR;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDrmSessionManagerError(e);
                    }
                });
            }
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }
    }
}
