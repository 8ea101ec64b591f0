package fr.evrenex.cansso.sdkandroid;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;

/**
 * What the login SDK tests share: the stand-in backend, a configuration built the way the app
 * builds it (PassAuth.buildSdkConfig), and waiting for the SDK's background calls, whose results
 * come back on the main looper.
 */
public final class PassSdkTestSupport {

    static final String SUBSCRIBER_EMAIL = "abonne@example.com";
    static final String SUBSCRIBER_PASSWORD = "abonne-2024";
    static final String SUBSCRIBER_PASS_ID = "passid-abonne";
    static final String VISITOR_PASS_ID = "passid-visiteur";

    private PassSdkTestSupport() {
    }

    /**
     * Starts the backend and gives the SDK its configuration, with nobody signed in (the SDK keeps
     * its user in static fields, which outlive a test).
     */
    static void setUp(Context context) {
        BackendServer.start();
        PassManager.setPassSdkConfig(context, config(context));
        PassManager.setAuthResponse(context, null);
        PassManager.clearProfile();
    }

    static PassSdkConfig config(Context context) {
        return new PassSdkConfig.Builder(context)
                .setPlatform(PassSdkConfig.Platform.PROD)
                .setApplicationType(PassSdkConfig.AppType.MYCANAL_FRANCE_V2)
                .setOmnitureChannelforPhone("MyCAndroid")
                .setOmnitureChannelForTablet("MyCAndroid")
                .setMediaPhone("ANDROID PHONE")
                .setMediaTablet("ANDROID TAB")
                .setVect("Internet")
                .setPortailId("2")
                .setGooglePlusConnectDisabled(true)
                .build();
    }

    /** An e-mail no account uses yet. */
    public static String newEmail() {
        return "test-" + UUID.randomUUID() + "@example.com";
    }

    public static AuthResponse login(Context context, String email, String password) {
        final AtomicReference<AuthResponse> response = new AtomicReference<>();
        PassManager.apiLogin(context, email, password, new PassCallbackInterface.PassCallBackLogin() {
            @Override
            public void callback(AuthResponse authResponse) {
                response.set(authResponse);
            }
        });
        return await(response);
    }

    public static AuthResponse createAccount(Context context, String email, String password) {
        final AtomicReference<AuthResponse> response = new AtomicReference<>();
        fr.evrenex.cansso.sdkandroid.publicbean.CreateAccountRequest request = new fr.evrenex.cansso.sdkandroid.publicbean.CreateAccountRequest();
        request.setEmail(email);
        request.setPassword(password);
        PassManager.WsPass.createAccount(context, request, new PassCallbackInterface.PassCallBackCreateAccount() {
            @Override
            public void callback(AuthResponse authResponse) {
                response.set(authResponse);
            }
        });
        return await(response);
    }

    /** Runs the main looper until the value is set (at most 15 s). */
    static <T> T await(AtomicReference<T> value) {
        awaitTrue(new Condition() {
            @Override
            public boolean holds() {
                return value.get() != null;
            }
        });
        assertNotNull("no answer from the login SDK", value.get());
        return value.get();
    }

    interface Condition {
        boolean holds();
    }

    static void awaitTrue(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!condition.holds() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
