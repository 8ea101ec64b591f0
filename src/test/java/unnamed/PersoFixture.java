package unnamed;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.perso.PersoService;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Signs in an account of the stand-in login service as the app's login screens do, and loads a
 * content's personal data into PersoService as a detail page does: the perso URL of the
 * content for the cms session of a signed-in account (pass token) on the stand-in backend.
 */
final class PersoFixture {

    private PersoFixture() {
    }

    /** apiLogin, then the answer is kept; returns the account's pass token. */
    static String signIn(Context context, String email, String password) {
        final AtomicReference<AuthResponse> answer = new AtomicReference<>();
        PassManager.apiLogin(context, email, password, new PassCallbackInterface.PassCallBackLogin() {
            @Override
            public void callback(AuthResponse authResponse) {
                answer.set(authResponse);
            }
        });
        if (!TvPages.waitFor(answer::get).isSuccess()) {
            throw new AssertionError("login refused: " + email);
        }
        PassManager.setAuthResponse(context, answer.get());
        return PassManager.getPassToken(context);
    }

    static ContentItem3 fetch(Context context, String passToken, String contentId) {
        String base = context.getString(R.string.url_base);
        String cmsToken;
        try (Reader reader = new InputStreamReader(new URL(base + "/authenticate/android/3.0?isAuthenticated=1&passToken="
                + passToken).openStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = new JsonParser().parse(reader).getAsJsonObject();
            cmsToken = answer.get("token").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        final ContentItem3[] heard = new ContentItem3[1];
        PersoService.requestPerso(context, base + "/perso/" + cmsToken + "/" + contentId, contentId, new PersoService.PersoReceiver() {
            @Override
            public void onPersoChanged(ContentItem3 updated) {
                heard[0] = updated;
            }
        });
        return TvPages.waitFor(() -> heard[0]);
    }
}
