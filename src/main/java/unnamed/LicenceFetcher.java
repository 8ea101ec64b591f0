package unnamed;

import java.io.IOException;

/**
 * Talks to a DRM server for the player's DRM session, in the role of ExoPlayer's MediaDrmCallback:
 * encodeRequest sends a provisioning request and returns the server's answer, parseResponse sends
 * the challenge of a key request and returns the licence, or null when there is none (the fetcher
 * then tells its PlayLicenseListener why).
 */
public interface LicenceFetcher {

    byte[] encodeRequest(LicenceProtocol.SignedRequest signedRequest) throws IOException;

    LicenceResult parseResponse(LicenceProtocol.ChallengeRequest request) throws Exception;
}
