/*
 * Receives the outcomes that PlayLicenseClient.parseResponse reports besides its return value.
 */
package unnamed;

public interface PlayLicenseListener {
    void onLicenseWarning();
    void onLicenseError(String errorCode, String responseText);
    void onMissingChallenge();
}
