/*
 * Exercises PassManager's sign-in, token, profile and logout entry points against the backend that
 * PassSdkTestSupport.setUp starts, under Robolectric, so preferences, app files, CookieManager and
 * activities all live in the test process. Each test calls a static PassManager method, blocks in
 * PassSdkTestSupport.await until the callback fills an AtomicReference, and then checks two
 * things: the response itself, and what PassManager, the "passId" and "passToken" preferences and
 * the userData.ser file hold afterwards. Logout is followed through the LogoutActivity it starts.
 * The profile test changes server data behind the SDK's back with raw HTTP to tell a cached answer
 * from a fresh one.
 */
package fr.evrenex.cansso.sdkandroid;

import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.SUBSCRIBER_EMAIL;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.SUBSCRIBER_PASSWORD;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.SUBSCRIBER_PASS_ID;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.await;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.createAccount;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.login;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.newEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.publicbean.CreateAccountRequest;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;
import fr.evrenex.cansso.sdkandroid.ws.ProfilesCache;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassManagerTest {

    /**
     * The Robolectric application, passed to every SDK call so that preferences, files and
     * resources all resolve against one place.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears the signed-in user and the cached profile before every test, so no test depends
        // on another having run first.
        PassSdkTestSupport.setUp(context);
    }

    @Test
    public void startRefreshesTheStoredPassIdThroughCreateToken() {
        // What an earlier run left in the SDK's preferences: the pass id alone.
        SdkUtils.setSharedPreference(context, "passId", SUBSCRIBER_PASS_ID);

        // Only the pass id is stored, so start has to obtain a new token from the server for it;
        // that path reports OK_REFRESHED_IDENTITY.
        assertEquals(PassManager.SdkStartResponse.OK_REFRESHED_IDENTITY, PassManager.passSDKStart(context, PassSdkTestSupport.config(context)));

        assertTrue(PassManager.isIdentified(context));
        assertTrue(PassManager.isSubscriber(context));
        // Nothing but the pass id was stored, so the account id 1001 and the subscriber flag are
        // expected to come from the refresh answer.
        assertEquals(1001, PassManager.getAccountId(context));
        assertEquals(PassManager.getPassToken(context), SdkUtils.getSharedPreference(context, "passToken", null));
        // The refreshed user is also written to userData.ser; the logout test checks that this
        // same file is removed.
        assertTrue(Arrays.asList(context.fileList()).contains("userData.ser"));
    }

    @Test
    public void startWithAPassIdTheServerRefusesLogsTheUserOut() {
        // A pass id the backend does not recognise, so the refresh at start is refused.
        SdkUtils.setSharedPreference(context, "passId", "passid-supprime");

        assertEquals(PassManager.SdkStartResponse.KO_IDENTITY_NOT_REFRESHED, PassManager.passSDKStart(context, PassSdkTestSupport.config(context)));

        // A refused refresh clears both the in-memory pass id and the stored preference, so a
        // later start finds no pass id to refresh.
        assertNull(PassManager.getPassId(context));
        assertNull(SdkUtils.getSharedPreference(context, "passId", null));
    }

    @Test
    public void emailLoginStoresTheAccount() {
        AuthResponse response = login(context, SUBSCRIBER_EMAIL, SUBSCRIBER_PASSWORD);

        assertTrue(response.isSuccess());
        assertEquals(SUBSCRIBER_PASS_ID, PassManager.getPassId(context));
        assertEquals(response.getPassToken(), PassManager.getPassToken(context));
        assertTrue(PassManager.isAuthenticated(context));
        // A successful login also copies the user data, first name included, from the answer into
        // PassManager.
        assertEquals("Alice", PassManager.getFname(context));
    }

    @Test
    public void emailLoginWithAWrongPasswordStoresNothing() {
        AuthResponse response = login(context, SUBSCRIBER_EMAIL, "mauvais-mot-de-passe");

        assertFalse(response.isSuccess());
        // A refused login reports the server's error code, 2 here, and leaves the SDK signed out,
        // with no pass id kept.
        assertEquals(2, response.getErrorCode());
        assertNull(PassManager.getPassId(context));
        assertFalse(PassManager.isIdentified(context));
    }

    @Test
    public void createTokenNoCacheReplacesTheStoredToken() {
        login(context, SUBSCRIBER_EMAIL, SUBSCRIBER_PASSWORD);
        String loginToken = PassManager.getPassToken(context);

        final AtomicReference<AuthResponse> refreshed = new AtomicReference<>();
        // The NoCache variant must reach the server even though login has just stored a valid
        // token for this pass id.
        PassManager.apiCreateTokenNoCache(context, PassManager.getPassId(context), new PassCallbackInterface.PassCallBackCreateToken() {
            @Override
            public void callback(AuthResponse authResponse) {
                refreshed.set(authResponse);
            }
        });
        await(refreshed);

        assertTrue(refreshed.get().isSuccess());
        // A token different from the login token proves a request was made; the stored token is
        // then replaced by the new one, and subscriber status is read from the new answer.
        assertNotEquals(loginToken, PassManager.getPassToken(context));
        assertEquals(refreshed.get().getPassToken(), PassManager.getPassToken(context));
        assertTrue(PassManager.isSubscriber(context));
    }

    @Test
    public void createdAccountGetsAPersonId() {
        AuthResponse created = createAccount(context, newEmail(), "nouveau-2024");
        assertEquals(0, created.getErrorCode());
        assertTrue(PassManager.isIdentified(context));
        // A newly created account is identified straight away but has no person id until
        // addPersonIdToAccount runs for it.
        assertNull(PassManager.getPersonId(context));

        final AtomicReference<AuthResponse> added = new AtomicReference<>();
        PassManager.WsPass.addPersonIdToAccount(context, new PassCallbackInterface.PassCallBackAddPersonIdToAccount() {
            @Override
            public void callback(AuthResponse authResponse) {
                added.set(authResponse);
            }
        });
        await(added);

        assertEquals(0, added.get().getErrorCode());
        // The person id is added to the same account: the pass id does not change.
        assertEquals(created.getPassId(), added.get().getPassId());
        assertNotNull(added.get().getUserData().getPersonId());
    }

    @Test
    public void createAccountFormCarriesTheWebCgaNumber() {
        // The fluent with-methods feed toHttpParameters, so the web CGA number has to reach the
        // request form under the key cgaNumberWeb.
        String form = new CreateAccountRequest().withEmail("web@example.com").withCgaNumberWeb("W-123")
                .toHttpParameters().toRequestParams();
        assertTrue(form.contains("cgaNumberWeb=W-123"));
    }

    @Test
    public void kissGivesTheSubscriberItsSubscriptions() throws Exception {
        // The subscriptions call relies on the pass token that login stored, so login must come
        // first.
        login(context, SUBSCRIBER_EMAIL, SUBSCRIBER_PASSWORD);

        final AtomicReference<JsonApiResponse> subscriptions = new AtomicReference<>();
        PassManager.WsKiss.subscriptions(context, new PassCallbackInterface.PassCallBackSubscriptions() {
            @Override
            public void callback(JsonApiResponse jsonApiResponse) {
                subscriptions.set(jsonApiResponse);
            }
        });
        await(subscriptions);

        JSONObject json = subscriptions.get().getJson();
        // Expected shape: one entry under "data", whose first canalSubscriptions element carries
        // the wholesaleId.
        assertEquals(1, json.getJSONArray("data").length());
        assertEquals("CANAL", json.getJSONArray("data").getJSONObject(0)
                .getJSONArray("canalSubscriptions").getJSONObject(0).getString("wholesaleId"));
    }

    @Test
    public void logoutClearsTheUserProfilesAndCookies() throws Exception {
        login(context, SUBSCRIBER_EMAIL, SUBSCRIBER_PASSWORD);
        // A profile and an auth-domain cookie are put in place so that logout has something
        // visible to clear in each store.
        PassManager.setProfile(context, new Profile(new JSONObject("{\"profileId\":\"1\",\"profileToken\":\"profile-abonne-alice\"}")));
        String authUrl = SdkUtils.getEnvRelatedResStr(context, "passSdk.auth_url.%ENV%");
        CookieManager.getInstance().setCookie(authUrl, "sso_session=abc");
        assertNotNull(CookieManager.getInstance().getCookie(authUrl));
        assertNotNull(ProfilesCache.getProfile(context));
        // logoutUserFromApp needs an activity to start LogoutActivity for result; Robolectric only
        // records that intent, so the test builds LogoutActivity from it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        PassManager.logoutUserFromApp(caller);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(LogoutActivity.class.getName(), started.getComponent().getClassName());
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, started).setup().get();

        // The cleanup runs during the activity's setup: once setup returns, the activity has set
        // result code 2258, is finishing, and has cleared the pass id, the token preference,
        // userData.ser, the profile and the cookie.
        assertEquals(2258, shadowOf(logout).getResultCode());
        assertTrue(logout.isFinishing());
        assertNull(PassManager.getPassId(context));
        assertNull(SdkUtils.getSharedPreference(context, "passToken", null));
        assertFalse(Arrays.asList(context.fileList()).contains("userData.ser"));
        assertNull(PassManager.getProfile(context));
        assertNull(CookieManager.getInstance().getCookie(authUrl));
    }

    @Test
    public void profileListIsServedFromTheCacheUntilForced() throws Exception {
        // The new account starts with no profiles; the first list call returns 0 and fills the
        // SDK's cache.
        createAccount(context, newEmail(), "profils-2024");
        final AtomicReference<ProfileResponse<List<Profile>>> first = new AtomicReference<>();
        PassManager.apiGetListProfile(context, new PassCallbackInterface.PassCallBackProfileResponse<List<Profile>>() {
            @Override
            public void callback(ProfileResponse<List<Profile>> profileResponse) {
                first.set(profileResponse);
            }
        });
        assertEquals(0, await(first).getResponse().size());

        // Another device of the same account adds a profile.
        postJson(profileApiUrl("createProfile"), "{\"passToken\":\"" + PassManager.getPassToken(context) + "\",\"data\":{\"name\":\"Zoé\"}}");

        final AtomicReference<ProfileResponse<List<Profile>>> cached = new AtomicReference<>();
        PassManager.apiGetListProfile(context, new PassCallbackInterface.PassCallBackProfileResponse<List<Profile>>() {
            @Override
            public void callback(ProfileResponse<List<Profile>> profileResponse) {
                cached.set(profileResponse);
            }
        });
        // Still 0, so the plain call answered from the cache; only the NoCache call below sees the
        // new profile.
        assertEquals(0, await(cached).getResponse().size());

        final AtomicReference<ProfileResponse<List<Profile>>> fresh = new AtomicReference<>();
        PassManager.apiGetListProfileNoCache(context, new PassCallbackInterface.PassCallBackProfileResponse<List<Profile>>() {
            @Override
            public void callback(ProfileResponse<List<Profile>> profileResponse) {
                fresh.set(profileResponse);
            }
        });
        assertTrue(await(fresh).isSuccess());
        assertEquals(1, fresh.get().getResponse().size());
        assertEquals("Zoé", fresh.get().getResponse().get(0).getProfileInformation().getString("name"));
    }

    /**
     * Joins the environment's profile base address with the path resource for the method; for
     * example, "createProfile" reads passSdk.apipublique.createProfile.url.
     */
    private String profileApiUrl(String method) {
        return SdkUtils.getEnvRelatedResStr(context, "passSdk.profile.base.url.%ENV%")
                + SdkUtils.getResStr(context, "passSdk.apipublique." + method + ".url");
    }

    /**
     * Sends the body as UTF-8 with no content type set; any status other than 200 fails the test.
     */
    private static void postJson(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the exchange, so the server has created the profile
        // before the SDK is asked again.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
