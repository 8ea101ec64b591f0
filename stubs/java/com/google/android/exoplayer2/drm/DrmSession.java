// Stand-in for ExoPlayer 2.5's DrmSession (exoplayer-core, not served).
package com.google.android.exoplayer2.drm;

public interface DrmSession<T extends ExoMediaCrypto> {

    final class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int STATE_RELEASED = 0;
    int STATE_ERROR = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    int getState();

    DrmSessionException getError();
}
