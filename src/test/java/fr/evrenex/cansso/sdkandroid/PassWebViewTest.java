package fr.evrenex.cansso.sdkandroid;

import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.VISITOR_PASS_ID;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.awaitTrue;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.createAccount;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.login;
import static fr.evrenex.cansso.sdkandroid.PassSdkTestSupport.newEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.evrenex.cansso.sdkandroid.oauth2wv.OAuth2WebViewActivity;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.RequestCode;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.webview.PassJavaScriptInterface;
import fr.evrenex.cansso.sdkandroid.webview.actions.Authentication;
import fr.evrenex.cansso.sdkandroid.webview.actions.ChangePassword;
import fr.evrenex.cansso.sdkandroid.webview.actions.SendActivation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The SDK's web views. Robolectric's WebView runs no JavaScript, so the test does what the served
 * page's script would do: it calls the "Android" bridge and follows the pass:// link the page names.
 */
@RunWith(RobolectricTestRunner.class)
public class PassWebViewTest {

    private Context context;
    /**
     * The activity the SDK screens are started from; its shadow records each start-for-result
     * intent and request code.
     */
    private Activity caller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PassSdkTestSupport.setUp(context);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void passwordChangePageEndsWithItsResultCode() {
        String email = newEmail();
        createAccount(context, email, "ancien-2024");
        String oldToken = PassManager.getPassToken(context);

        // The call only records a start-for-result on the caller; ChangePassword exists only once
        // the test builds it from that intent.
        PassManager.displayPasswordChangeView(caller, null, RequestCode.EDIT_PASSWORD);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(RequestCode.EDIT_PASSWORD, started.requestCode);
        ChangePassword page = Robolectric.buildActivity(ChangePassword.class, started.intent).setup().get();

        // The form page: its script posts the two fields through the bridge.
        WebView form = awaitPage(page, null);
        // Captures the first argument of Android.post(...), which is the address the page script
        // would post the form to.
        Matcher post = Pattern.compile("Android\\.post\\('([^']+)'").matcher(html(form));
        assertTrue(post.find());
        // The form body uses the field names the page expects, with the password the account was
        // created with as oldPassword.
        bridge(form).post(post.group(1), "oldPassword=ancien-2024&newPassword=nouveau-2024");

        // The answer page: its script hands the auth response over, then follows its pass:// link.
        WebView answer = awaitPage(page, form);
        // The greedy group runs to the last "));" on the line, so the whole argument of
        // JSON.stringify is captured even if it contains parentheses.
        Matcher authenticate = Pattern.compile("Android\\.authenticate\\(JSON\\.stringify\\((.*)\\)\\);").matcher(html(answer));
        Matcher link = Pattern.compile("window\\.location\\.href = '(pass://[^']+)'").matcher(html(answer));
        assertTrue(authenticate.find() && link.find());
        // The response goes through the bridge before the link is followed, in the same order as
        // the page script, so the new token is stored by the time the link ends the screen.
        bridge(answer).authenticate(authenticate.group(1));
        shadowOf(answer).getWebViewClient().shouldOverrideUrlLoading(answer, link.group(1));

        assertEquals(ResultCode.PASSWORD_CHANGE_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // The token changes and the new password then signs in, so the change really reached the
        // server.
        assertNotEquals(oldToken, PassManager.getPassToken(context));
        assertTrue(login(context, email, "nouveau-2024").isSuccess());
    }

    @Test
    public void sendActivationLinkOpensTheActivationPage() {
        String email = newEmail();
        createAccount(context, email, "activation-2024");
        PassManager.displayAuthenticationView(caller, null, RequestCode.AUTHENTICATION, null);
        Authentication authentication = Robolectric.buildActivity(Authentication.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        WebView login = awaitPage(authentication, null);

        // The link is taken from the served login page, so the test fails if the page stops
        // offering it.
        Matcher link = Pattern.compile("href=\"(pass://sendActivation)\"").matcher(html(login));
        assertTrue(link.find());
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, link.group(1));
        // SendActivation is started by the Authentication screen, not by the caller, so its intent
        // is read from the authentication shadow.
        SendActivation activation = Robolectric.buildActivity(SendActivation.class,
                shadowOf(authentication).getNextStartedActivityForResult().intent).setup().get();
        WebView sent = awaitPage(activation, null);
        // The confirmation page must show the address of the account just created.
        assertTrue(html(sent).contains(email));
        shadowOf(sent).getWebViewClient().shouldOverrideUrlLoading(sent, "pass://sendActivationOk");

        assertEquals(ResultCode.SEND_ACTIVATION_OK, shadowOf(activation).getResultCode());
    }

    @Test
    public void freeOAuth2CodeIsExchangedByLoginPartner() throws Exception {
        PassManager.displayOauth2WebView(caller, null, Partner.FREE, RequestCode.AUTHENTICATION);
        ActivityController<OAuth2WebViewActivity> controller =
                Robolectric.buildActivity(OAuth2WebViewActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        final OAuth2WebViewActivity page = controller.setup().get();
        WebView webView = webView(page);

        // Free's sign-in page, as the web view shows it, and the user's answer to it.
        Uri authorize = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(read(authorize.toString()).contains("name=\"password\""));
        // The form is posted to the authorize address without its query string; submit returns the
        // Location of the 302, which is the redirect the browser would follow.
        String redirect = submit(authorize.getScheme() + "://" + authorize.getAuthority() + authorize.getPath(),
                "client_id=" + authorize.getQueryParameter("client_id")
                        + "&redirect_uri=" + URLEncoder.encode(authorize.getQueryParameter("redirect_uri"), "UTF-8")
                        + "&state=" + authorize.getQueryParameter("state")
                        + "&login=freebox%40example.com&password=free-2024");
        // True means the client handled the redirect itself; the code exchange then runs in the
        // background, so the test waits until the page is finishing.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        awaitTrue(new PassSdkTestSupport.Condition() {
            @Override
            public boolean holds() {
                return page.isFinishing();
            }
        });

        assertEquals(ResultCode.OAUTH2_CONNECT_OK, shadowOf(page).getResultCode());
        // After the exchange the SDK is signed in under VISITOR_PASS_ID, with the social network
        // value expected to be "IFF".
        assertEquals(VISITOR_PASS_ID, PassManager.getPassId(context));
        assertEquals("IFF", PassManager.getSocial_network(context));
    }

    @Test
    public void freeOAuth2RefusedByTheUserEndsInError() {
        PassManager.displayOauth2WebView(caller, null, Partner.FREE, RequestCode.AUTHENTICATION);
        OAuth2WebViewActivity page = Robolectric.buildActivity(OAuth2WebViewActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        WebView webView = webView(page);

        // Free sends the user back without a code when the sign-in is refused.
        Uri authorize = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // The refusal is built by hand from redirect_uri with error=access_denied and the original
        // state; no wait is needed because the screen is already finishing when the call returns.
        String redirect = authorize.getQueryParameter("redirect_uri") + "?error=access_denied&state=" + authorize.getQueryParameter("state");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        assertTrue(page.isFinishing());
        assertEquals(ResultCode.OAUTH2_CONNECT_ERROR, shadowOf(page).getResultCode());
    }

    /** The activity's web view once it shows a page loaded after the previous one. */
    public static WebView awaitPage(final Activity activity, final WebView previous) {
        awaitTrue(new PassSdkTestSupport.Condition() {
            @Override
            public boolean holds() {
                WebView current = webView(activity);
                return current != null && current != previous && shadowOf(current).getLastLoadDataWithBaseURL() != null;
            }
        });
        WebView current = webView(activity);
        // awaitTrue returns quietly when it times out, so this re-check is what fails the test
        // when no new page arrived.
        assertTrue(current != previous && shadowOf(current).getLastLoadDataWithBaseURL() != null);
        return current;
    }

    private static WebView webView(Activity activity) {
        // Returns the content view's first child when that child is a WebView, otherwise null, so
        // an activity still without a web view is treated as not ready.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView ? (WebView) content.getChildAt(0) : null;
    }

    public static String html(WebView webView) {
        // Needs a page loaded through loadDataWithBaseURL beforehand, which is why callers go
        // through awaitPage first.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    public static PassJavaScriptInterface bridge(WebView webView) {
        // Cast to the SDK's bridge class, the object the screen registered under the name
        // "Android".
        return (PassJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes Scanner return the whole body as a single token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Posts the form and gives the address it redirects to. */
    public static String submit(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header reach the test instead of
        // the redirect target.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
