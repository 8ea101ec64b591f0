/*
 * Parses a StartItem of user-facing strings. When the parsed playerPing or liveTvUrl is empty, it
 * reads them from raw JSON keys. If the static resources field is set, it then fills each label
 * that is still empty from bundled string resources. Because resources is shared static state, it
 * must be assigned before deserialization for those defaults to apply; until then the result can
 * keep empty fields. fillDefaultStrings is public static, so it can also fill a StartItem built
 * elsewhere.
 */
package unnamed;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes strings that need to be presented to the user
 */
public class TextResourcesDeserializer implements JsonDeserializer {
    /**
     * Assigned from outside this class; while it is null, deserialize skips the resource defaults.
     */
    public static Resources resources;
    private static final String TAG = TextResourcesDeserializer.class.getSimpleName();

    private Gson parser = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        StartItem defaultStrings = parser.fromJson(json, StartItem.class);
        // Reads the raw "playerPing" key from json, used only when the parse left the field null
        // or empty.
        if (TextUtils.isEmpty(defaultStrings.playerPing)) {
            defaultStrings.playerPing = GsonHolder.getStringProperty(json, "playerPing");
        }

        // When the parsed field is empty, the value under the "URLLiveTV" key is used instead.
        if (TextUtils.isEmpty(defaultStrings.liveTvUrl)) {
            defaultStrings.liveTvUrl = GsonHolder.getStringProperty(json, "URLLiveTV");
        }

        // Runs after the JSON fallbacks, so resource strings fill only what neither the parse nor
        // the raw keys provided.
        if (resources != null) {
            fillDefaultStrings(resources, defaultStrings);
        }

        return defaultStrings;
    }

    /**
     * Apply the resource strings from the resources as default values, if they are not contained within the StartItem instance
     * @param resources Current application resources
     */
    public static void fillDefaultStrings(@NonNull Resources resources, @NonNull StartItem defaultStrings) {
        // TextUtils.isEmpty treats null and "" alike, so a value of "" is replaced by the resource
        // string, while any non-empty value is kept as it is.
        if (TextUtils.isEmpty(defaultStrings.labelTitle)) defaultStrings.labelTitle = resources.getString(R.string.title);
        // A second fallback for playerPing, applied after the raw JSON key tried in deserialize.
        if (TextUtils.isEmpty(defaultStrings.playerPing)) defaultStrings.playerPing = resources.getString(R.string.ping);
        if (TextUtils.isEmpty(defaultStrings.labelNoResults))
            defaultStrings.labelNoResults = resources.getString(R.string.label_not_result);
        if (TextUtils.isEmpty(defaultStrings.labelCancel))
            defaultStrings.labelCancel = resources.getString(R.string.label_cancel);
        if (TextUtils.isEmpty(defaultStrings.labelConfirm))
            defaultStrings.labelConfirm = resources.getString(R.string.label_confirm);
        if (TextUtils.isEmpty(defaultStrings.labelError))
            defaultStrings.labelError = resources.getString(R.string.label_error);
        if (TextUtils.isEmpty(defaultStrings.labelRetry))
            defaultStrings.labelRetry = resources.getString(R.string.label_retry);
        if (TextUtils.isEmpty(defaultStrings.labelLoading))
            defaultStrings.labelLoading = resources.getString(R.string.label_reloading);
        if (TextUtils.isEmpty(defaultStrings.labelPlay))
            defaultStrings.labelPlay = resources.getString(R.string.label_play);
        if (TextUtils.isEmpty(defaultStrings.labelPause))
            defaultStrings.labelPause = resources.getString(R.string.label_pause);
        if (TextUtils.isEmpty(defaultStrings.labelReplay))
            defaultStrings.labelReplay = resources.getString(R.string.label_replay);
        if (TextUtils.isEmpty(defaultStrings.labelNext))
            defaultStrings.labelNext = resources.getString(R.string.label_next);
        if (TextUtils.isEmpty(defaultStrings.labelPrevious))
            defaultStrings.labelPrevious = resources.getString(R.string.label_previous);
        if (TextUtils.isEmpty(defaultStrings.labelSkip))
            defaultStrings.labelSkip = resources.getString(R.string.label_skip);
        // liveTvUrl falls back to R.string.live_tv only after deserialize has tried the
        // "URLLiveTV" key.
        if (TextUtils.isEmpty(defaultStrings.liveTvUrl))
            defaultStrings.liveTvUrl = resources.getString(R.string.live_tv);
        if (TextUtils.isEmpty(defaultStrings.labelClose))
            defaultStrings.labelClose = resources.getString(R.string.label_close);
        if (TextUtils.isEmpty(defaultStrings.labelShare))
            defaultStrings.labelShare = resources.getString(R.string.label_navigation_share);
        if (TextUtils.isEmpty(defaultStrings.labelFavorite))
            defaultStrings.labelFavorite = resources.getString(R.string.label_navigation_favorite);
        if (TextUtils.isEmpty(defaultStrings.labelSearch))
            defaultStrings.labelSearch = resources.getString(R.string.label_navigation_search);
        if (TextUtils.isEmpty(defaultStrings.labelMore))
            defaultStrings.labelMore = resources.getString(R.string.label_navigation_more);
        if (TextUtils.isEmpty(defaultStrings.labelBack))
            defaultStrings.labelBack = resources.getString(R.string.label_back);
        if (TextUtils.isEmpty(defaultStrings.labelHelp))
            defaultStrings.labelHelp = resources.getString(R.string.label_navigation_help);
    }
}
