package unnamed;

/**
 * What a LicenceFetcher got for a challenge: the licence bytes, and whether the challenge was too
 * short to be sent.
 */
public final class LicenceResult {

    public byte[] licence;

    public boolean shortRequest;
}
