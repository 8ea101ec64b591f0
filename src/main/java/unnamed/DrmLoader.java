package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;
import android.os.Handler;
import android.util.Base64;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.UUID;

/**
 * The DRM session manager of a download's licence step (DownloadController.preparePlayer plays the
 * item muted only to get its licence). The key request goes through the item's LicenceFetcher;
 * once the licence is in, its key set id (offline licences) is stored with the item, and the
 * controller is told through its LoaderCallback on the handler's thread.
 */
@TargetApi(18)
public final class DrmLoader<T extends ExoMediaCrypto> extends DefaultDrmSessionManager<T> {

    public interface LoaderCallback {

        /**
         * The licence is loaded: the licence step is over.
         */
        void onPlaybackStopped();

        /**
         * No licence could be had.
         */
        void onSourceError(Exception error);

        /**
         * The keys were restored from a stored licence.
         */
        void onPlaybackEnded();
    }

    public DrmLoader(Context context, UUID uuid, ExoMediaDrm<T> mediaDrm, final LicenceFetcher fetcher,
                     Handler handler, final LoaderCallback callback, final String contentId,
                     final StreamDatabase store, boolean offline) {
        this(uuid, new KeySetRecorder<>(mediaDrm, offline), fetcher, handler, callback, contentId, store);
    }

    private DrmLoader(UUID uuid, final KeySetRecorder<T> mediaDrm, final LicenceFetcher fetcher, Handler handler,
                      final LoaderCallback callback, final String contentId, final StreamDatabase store) {
        super(uuid, mediaDrm, new MediaDrmCallback() {
            @Override
            public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
                return fetcher.encodeRequest(new LicenceProtocol.SignedRequest(request.getData(),
                        request.getDefaultUrl()));
            }

            @Override
            public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
                LicenceResult result = fetcher.parseResponse(new LicenceProtocol.ChallengeRequest(request.getData()));
                return result != null ? result.licence : null;
            }
        }, null, handler, new EventListener() {
            @Override
            public void onDrmKeysLoaded() {
                if (mediaDrm.keySetId != null && store != null) {
                    store.setKeySetId(contentId, Base64.encodeToString(mediaDrm.keySetId, Base64.NO_WRAP),
                            System.currentTimeMillis());
                }
                callback.onPlaybackStopped();
            }

            @Override
            public void onDrmSessionManagerError(Exception e) {
                callback.onSourceError(e);
            }
        });
    }

    /**
     * Keeps the key set id the media DRM gives for the licence, asking for offline keys when the
     * licence is to be kept.
     */
    private static final class KeySetRecorder<T extends ExoMediaCrypto> implements ExoMediaDrm<T> {

        private final ExoMediaDrm<T> mediaDrm;
        private final boolean offline;
        volatile byte[] keySetId;

        KeySetRecorder(ExoMediaDrm<T> mediaDrm, boolean offline) {
            this.mediaDrm = mediaDrm;
            this.offline = offline;
        }

        @Override
        public byte[] openSession() throws MediaDrmException {
            return mediaDrm.openSession();
        }

        @Override
        public void closeSession(byte[] sessionId) {
            mediaDrm.closeSession(sessionId);
        }

        @Override
        public KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                        HashMap<String, String> optionalParameters) throws NotProvisionedException {
            return mediaDrm.getKeyRequest(scope, init, mimeType, offline ? KEY_TYPE_OFFLINE : keyType,
                    optionalParameters);
        }

        @Override
        public byte[] provideKeyResponse(byte[] scope, byte[] response)
                throws NotProvisionedException, DeniedByServerException {
            byte[] id = mediaDrm.provideKeyResponse(scope, response);
            keySetId = id;
            return id;
        }

        @Override
        public ProvisionRequest getProvisionRequest() {
            return mediaDrm.getProvisionRequest();
        }

        @Override
        public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
            mediaDrm.provideProvisionResponse(response);
        }

        @Override
        public void release() {
            mediaDrm.release();
        }
    }
}
