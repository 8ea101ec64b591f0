package unnamed;

/**
 * The two requests a DRM session hands to a LicenceFetcher: the signed provisioning request (data
 * and the provisioning server URL) and the key request challenge.
 */
public final class LicenceProtocol {

    public static final class SignedRequest {

        private final byte[] bytes;
        private final String url;

        public SignedRequest(byte[] bytes, String url) {
            this.bytes = bytes;
            this.url = url;
        }

        public final byte[] getBytes() {
            return bytes;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class ChallengeRequest {

        private final byte[] bytes;

        public ChallengeRequest(byte[] bytes) {
            this.bytes = bytes;
        }

        public final byte[] getBytes() {
            return bytes;
        }
    }
}
