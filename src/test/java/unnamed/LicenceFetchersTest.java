/*
 * Each test builds one fetcher and calls parseResponse directly with a challenge, so the licence
 * request runs in the test. The listener appends each callback to heard, and heard.toString()
 * shows them in the order they came. JUnit makes a new instance for each test, so heard starts
 * empty every time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * The licence fetchers the players use, each against its licence server on the stand-in backend
 * (which always refuses): no licence comes back, and the refusal's code reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceFetchersTest {

    private Context context;
    private String base;
    private final List<String> heard = new ArrayList<>();
    private final PlayLicenseListener listener = new PlayLicenseListener() {
        @Override
        public void onLicenseWarning() {
            heard.add("warning");
        }

        @Override
        public void onLicenseError(String errorCode, String responseText) {
            // The error code itself is recorded, not a fixed word, so the assertions can check
            // which code the server refused with.
            heard.add(errorCode);
        }

        @Override
        public void onMissingChallenge() {
            heard.add("missing");
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        base = BackendServer.start().baseUrl();
    }

    /** A key request challenge as a DRM module writes it: long enough to be sent. */
    private static LicenceProtocol.ChallengeRequest challenge() {
        // 400 bytes of the letters A to Z, repeated, stand for a full challenge.
        byte[] bytes = new byte[400];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ('A' + i % 26);
        }
        return new LicenceProtocol.ChallengeRequest(bytes);
    }

    @Test
    public void vodLicenceServerRefusesWithItsCode() throws Exception {
        Base64LicenceFetcher fetcher = new Base64LicenceFetcher(context, listener, base + "/drm/atg", "option",
                "pack", "product", "mycanal", "pass-token", null);

        // No licence comes back, and the refusal's code DRM-403 is the only listener call.
        assertNull(fetcher.parseResponse(challenge()));
        assertEquals("[DRM-403]", heard.toString());
    }

    @Test
    public void liveLicenceServiceRefusesWithItsStatus() throws Exception {
        LiveTokenLicenceFetcher fetcher = new LiveTokenLicenceFetcher(context, base + "/drm/live", "42",
                "live-token", "user", "device", null, listener);

        assertNull(fetcher.parseResponse(challenge()));
        // The live fetcher reports the refusal as AUTLIVE-1 through the same listener.
        assertEquals("[AUTLIVE-1]", heard.toString());
    }

    @Test
    public void shortChallengeIsNotSent() throws Exception {
        Base64LicenceFetcher fetcher = new Base64LicenceFetcher(context, listener, base + "/drm/atg", "option",
                "pack", "product", "mycanal", "pass-token", null);

        // A 100-byte challenge of zero bytes yields null and only onMissingChallenge.
        assertNull(fetcher.parseResponse(new LicenceProtocol.ChallengeRequest(new byte[100])));
        assertEquals("[missing]", heard.toString());
    }

    @Test
    public void aLicenceCallThatGetsNoAnswerAfterAShortChallengeIsNotAMissingChallenge() throws Exception {
        // No licence server listens on this port: the call gets no answer.
        PlainLicenceFetcher fetcher = new PlainLicenceFetcher(context, listener, "http://127.0.0.1:9/drm/plain", "option",
                "pack", "product", "mycanal", "pass-token", null);

        // The short challenge is reported as missing once.
        assertNull(fetcher.parseResponse(new LicenceProtocol.ChallengeRequest(new byte[100])));
        // The full challenge then goes to a port where nothing answers. It returns null with no
        // further listener call, so heard still holds only "missing".
        assertNull(fetcher.parseResponse(challenge()));
        assertEquals("[missing]", heard.toString());
    }
}
