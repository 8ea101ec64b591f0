package unnamed;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvenix.android.canal.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

import stubs.backend.BackendServer;

/**
 * Test support for the TV pages: a session of the stand-in backend, the links the home menu
 * gives, and the main looper run until the backend's answers are shown.
 */
public final class TvPages {

    private TvPages() {
    }

    /** The cms token of an anonymous session, from the backend's authenticate. */
    public static String anonymousToken(Context context) {
        BackendServer.start();
        String url = context.getString(R.string.url_base) + "/authenticate/android/3.0?isAuthenticated=0";
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = new JsonParser().parse(reader).getAsJsonObject();
            return answer.get("token").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A menu link: its template and the page URL on the backend ("/page/{cms}/accueil"...). */
    public static AppLink link(Context context, String template, String path, String token) {
        AppLink link = new AppLink();
        link.displayTemplate = template;
        link.displayName = template;
        link.urlPage = context.getString(R.string.url_base) + path.replace("{cms}", token);
        return link;
    }

    public interface Probe<T> {
        T get();
    }

    /** Runs the main looper until the probe answers (the backend calls end on other threads). */
    public static <T> T waitFor(Probe<T> probe) {
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = probe.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return value;
    }

    public static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
