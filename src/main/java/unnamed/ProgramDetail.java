/*
 * Detail-page data for a programme, filled by Gson or merged in place by populateFromJson from an
 * org.json object. populateFromJson reuses existing nested objects and lists where it can.
 * informations and parent are created if missing and then filled by their own readers, while
 * otherEpisodes and diffusions are cleared and refilled. seasons is replaced on every call, and
 * episodes only when its array is present. An exception stops the remaining steps and is
 * swallowed, so the object may be left partly updated.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgramDetail {

    @SerializedName("informations")
    public Program informations;

    /**
     * The show the programme belongs to: the detail header's logo, and its cover on season pages
     */
    @SerializedName("show")
    public Program show;

    @SerializedName("diffusions")
    public List<Diffusion> diffusions;

    @SerializedName("otherEpisodes")
    public ContentGroup otherEpisodes;

    @SerializedName("seasons")
    public ArrayList<ContentItem> seasons;

    @SerializedName("parent")
    public ContentItem parent;

    /**
     * Replays of the programme, the "replays" grid of the detail page.
     */
    @SerializedName("episodes")
    public List<Episode> episodes;

    public static void populateFromJson(@NonNull final ProgramDetail obj, @NonNull final JSONObject json) {

        try {
            final JSONObject informationsJson = json.optJSONObject("informations");
            if (informationsJson != null) {
                // An existing Program is kept and filled again rather than replaced.
                if (obj.informations == null) {
                    obj.informations = new Program();
                }
                Program.populateFromJson(obj.informations, informationsJson);
            }

            final JSONObject otherEpisodesJson = json.optJSONObject("otherEpisodes");
            if (otherEpisodesJson != null) {
                if (obj.otherEpisodes == null) {
                    obj.otherEpisodes = new ContentGroup();
                }
                final ContentGroup otherEpisodes = obj.otherEpisodes;
                try {
                    otherEpisodes.label = otherEpisodesJson.optString("label");
                    final JSONArray contentsJson = otherEpisodesJson.optJSONArray("contents");
                    if (contentsJson != null) {
                        // A non-empty array reuses or creates the list and refills it. An empty
                        // array only clears an existing list, and a null list stays null.
                        if (contentsJson.length() > 0) {
                            if (otherEpisodes.contents == null) {
                                otherEpisodes.contents = new ArrayList<>();
                            } else {
                                otherEpisodes.contents.clear();
                            }
                            ContentItem.readListFromJson(otherEpisodes.contents, contentsJson);
                        } else if (otherEpisodes.contents != null) {
                            otherEpisodes.contents.clear();
                        }
                    }
                } catch (final Exception e) {
                }
            } else if (obj.otherEpisodes != null && obj.otherEpisodes.contents != null) {
                // A missing otherEpisodes object empties the old contents but keeps the group and
                // its label.
                obj.otherEpisodes.contents.clear();
            }

            final JSONObject parent = json.optJSONObject("parent");
            if (parent != null) {
                if (obj.parent == null) {
                    obj.parent = new ContentItem();
                }
                ContentItem.readFromJson(obj.parent, parent);
            }

            final JSONArray diffusionsJson = json.optJSONArray("diffusions");
            if (diffusionsJson != null) {
                // Example: an empty array with no previous list leaves diffusions null, and
                // parseDiffusions then adds nothing. A non-empty array ends with a fresh or
                // cleared list that parseDiffusions fills.
                if (diffusionsJson.length() > 0) {
                    if (obj.diffusions == null) {
                        obj.diffusions = new ArrayList<>();
                    } else {
                        obj.diffusions.clear();
                    }
                } else if (obj.diffusions != null) {
                    obj.diffusions.clear();
                }
                Diffusion.parseDiffusions(obj.diffusions, diffusionsJson);
            } else if (obj.diffusions != null) {
                obj.diffusions.clear();
            }

            // seasons is replaced on every call, so a response without the key leaves an empty
            // list rather than the old seasons.
            obj.seasons = new ArrayList<>();

            // has() is also true for a key whose value is not an array, and optJSONArray then
            // passes null to readListFromJson.
            if (json.has("seasons")) {
                final JSONArray array = json.optJSONArray("seasons");
                ContentItem.readListFromJson(obj.seasons, array);
            }

            // A present array replaces the replays; an absent one keeps them.
            final JSONArray episodesJson = json.optJSONArray("episodes");
            if (episodesJson != null) {
                obj.episodes = new ArrayList<>();
                // Elements that are not objects are skipped. Missing keys give empty strings and a
                // timestamp of 0.
                for (int i = 0; i < episodesJson.length(); i++) {
                    final JSONObject episodeJson = episodesJson.optJSONObject(i);
                    if (episodeJson != null) {
                        final Episode episode = new Episode();
                        episode.imageUrl = episodeJson.optString("URLImage");
                        episode.title = episodeJson.optString("title");
                        episode.timestamp = episodeJson.optLong("timestamp");
                        obj.episodes.add(episode);
                    }
                }
            }

        } catch (final Exception e) {
        }

    }

}
