/*
 * Models a detail page for a program, show or season: the program detail, an episode list, the
 * parent show with its seasons, personalisation URLs and personalised episodes. populateFromJson
 * fills an existing page from JSON, and the getters read that tree with null checks, falling back
 * to null, empty strings or 0. selectEpisode combines the page's template, the detail and
 * PersoService lookups to choose which program to open. The "detailShow" and "detailSeason" values
 * of currentPage.displayTemplate select the special paths.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelvenix.android.canal.perso.PersoService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DetailPage extends Page {
    @SerializedName("detail")
    public ProgramDetail detail;
    @SerializedName("episodes")
    public LabelledSection episodes;
    @SerializedName("parentShow")
    public SeriesDetail parentShow;
    @SerializedName("perso")
    public ArrayList<PersoConfig> perso;
    /**
     * A season page's episodes with the subscriber's progress (DetailAdapter's personalised rows).
     */
    @SerializedName("personalizedEpisodes")
    public TrackGroup personalizedEpisodes;

    public DetailPage() {
    }

    /**
     * Builds a minimal page from an entry: the template is "detailPage" and the detail's program
     * carries only the entry's reference, title and description. Such a page is neither a show nor
     * a season page, so selectEpisode returns that program directly.
     */
    public DetailPage(ProgramInfo.Entry entry) {
        this.currentPage = new DisplayConfig();
        this.currentPage.displayTemplate = "detailPage";
        this.detail = new ProgramDetail();
        this.detail.informations = new Program();
        this.detail.informations.reference = entry.reference;
        this.detail.informations.title = entry.getTitle();
        this.detail.informations.description = entry.getDescription();
    }

    /**
     * Reads detailId, while getDetailKey reads contentId; they are separate fields of the same
     * program.
     */
    @Nullable
    public final String getDetailId() {
        return (this.detail == null || this.detail.informations == null) ? null : this.detail.informations.detailId;
    }

    @Nullable
    public final ArrayList<Program> getEpisodeList() {
        return this.episodes != null ? this.episodes.contents : null;
    }

    /**
     * True only with at least one season. getVisibleParentShowItems may still return an empty list
     * when every season is numbered -1.
     */
    public final boolean hasParentShowItems() {
        return this.parentShow != null && this.parentShow.seasons != null && this.parentShow.seasons.size() > 0;
    }

    @Nullable
    public final List<ContentItem> getVisibleParentShowItems() {
        List<ContentItem> items;
        if (this.parentShow != null) {
            SeriesDetail parentShow = this.parentShow;
            items = new ArrayList<>();
            // seasons must be non-null whenever parentShow is set, because it is iterated without
            // a check; seasons numbered -1 are left out. Example: seasons numbered 1, -1 and 2
            // give a two-item list.
            for (ContentItem season : parentShow.seasons) {
                if (season.seasonNumber != -1) {
                    items.add(season);
                }
            }
        } else {
            items = null;
        }
        return items;
    }

    @Nullable
    public final ArrayList<ContentItem> getDetailItems() {
        return this.detail != null ? this.detail.seasons : null;
    }

    @Nullable
    public final String getDetailKey() {
        return (this.detail == null || this.detail.informations == null) ? null : this.detail.informations.contentId;
    }

    /**
     * Finds the parent show's season whose contentId equals this page's contentId and returns its
     * number. Example: key "s2" among seasons s1 (1) and s2 (2) gives 2; an unknown key gives the
     * first season's 1; no parentShow or no seasons gives 0.
     */
    public final int getSeasonNumber() {
        int i;
        String detailKey = getDetailKey();
        if (this.parentShow != null) {
            SeriesDetail parentShow = this.parentShow;
            if (detailKey != null) {
                for (ContentItem season : parentShow.seasons) {
                    if (detailKey.equals(season.contentId)) {
                        return season.seasonNumber;
                    }
                }
            }
            // The message is built but never used; the lookup of the show's id is kept as is.
            new StringBuilder("can't find season ").append(detailKey).append(" in parentShow ").append(parentShow.informations != null ? parentShow.informations.contentId : null);
            // Reached only when no season matched. informations may be null on this path.
            i = parentShow.seasons.size() > 0 ? parentShow.seasons.get(0).seasonNumber : 0;
        } else {
            i = 0;
        }
        return i;
    }

    public final String getDisplayTitle() {
        // Prefers the parent show's title, then the detail's own title, then an empty string. A
        // null show title on a present show program is still returned as null.
        return (this.parentShow == null || this.parentShow.informations == null) ? (this.detail == null || this.detail.informations == null) ? "" : this.detail.informations.title : this.parentShow.informations.title;
    }

    public final String getDetailTitleOrEmpty() {
        return (this.detail == null || this.detail.informations == null) ? "" : this.detail.informations.title;
    }

    @Nullable
    public final String getDetailKeyOrEmpty() {
        // Empty only when detail or its program is missing; a present program with a null
        // contentId still returns null.
        return (this.detail == null || this.detail.informations == null) ? "" : this.detail.informations.contentId;
    }

    public final String getPersoUrl() {
        // Only the first perso entry is read.
        return (this.perso == null || this.perso.size() <= 0) ? "" : this.perso.get(0).persoUrl;
    }

    public final boolean isDetailSeasonPage() {
        // The template string must match exactly; a missing page or template gives false.
        return (this.currentPage == null || this.currentPage.displayTemplate == null || !"detailSeason".equals(this.currentPage.displayTemplate)) ? false : true;
    }

    private boolean isDetailShowPage() {
        return (this.currentPage == null || this.currentPage.displayTemplate == null || !"detailShow".equals(this.currentPage.displayTemplate)) ? false : true;
    }

    @Nullable
    public final ContentItem findItemByKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ArrayList detailItems = getDetailItems();
        if (detailItems != null) {
            Iterator it = detailItems.iterator();
            while (it.hasNext()) {
                ContentItem contentItem = (ContentItem) it.next();
                if (str.equals(contentItem.contentId)) {
                    return contentItem;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public final String getPageName() {
        return (this.currentPage == null || this.currentPage == null) ? null : this.currentPage.displayTemplate;
    }

    /**
     * On show and season pages, it resolves the remembered season and then its remembered episode.
     * It falls back to the first episode, then to the detail program. Other pages return
     * detail.informations directly. detail must be non-null on every path.
     */
    public final Program selectEpisode() {
        Program program;
        if (isDetailShowPage() || isDetailSeasonPage()) {
            String seasonKey;
            if (isDetailShowPage()) {
                // On a show page the season comes from PersoService, keyed by the show's
                // contentId. An empty answer falls back to the first season's contentId, or to
                // null when there are no seasons.
                seasonKey = PersoService.getLastWatchedKey(getDetailKeyOrEmpty());
                if (TextUtils.isEmpty(seasonKey)) {
                    seasonKey = (this.detail.seasons == null || this.detail.seasons.isEmpty()) ? null : this.detail.seasons.get(0).contentId;
                }
            } else {
                // A season page uses its own contentId as the season key.
                seasonKey = getDetailKeyOrEmpty();
            }
            if (!TextUtils.isEmpty(seasonKey)) {
                String episodeKey = PersoService.getEpisodeKey(seasonKey);
                // With no stored episode key or no episodes, the search is skipped and program
                // stays null for the fallback below.
                if (TextUtils.isEmpty(episodeKey) || getEpisodeList() == null || getEpisodeList().isEmpty()) {
                    program = null;
                } else {
                    program = null;
                    // Searches this page's own episodes for the stored key.
                    Iterator it = getEpisodeList().iterator();
                    while (it.hasNext()) {
                        Program episode = (Program) it.next();
                        // episode.contentId may be null, so equals is called on the key.
                        if (episodeKey.equals(episode.contentId)) {
                            program = episode;
                            break;
                        }
                    }
                }
                if (program == null) {
                    // Without a match the first episode is chosen; only a page with no episodes
                    // falls through to detail.informations.
                    if (getEpisodeList() == null || getEpisodeList().isEmpty()) {
                        program = null;
                    } else {
                        program = getEpisodeList().get(0);
                    }
                }
                if (program != null) {
                    return program;
                }
                return this.detail.informations;
            }
        }
        // Reached for other templates and when the season key is empty.
        program = this.detail.informations;
        return program;
    }

    /**
     * Each present key updates its part. currentPage, tracking, detail and parentShow are reused
     * if already set and filled in place, while the episodes' contents, perso and
     * personalizedEpisodes get fresh lists. Absent keys leave their parts untouched, and any
     * exception outside the inner catches ends parsing while keeping what was read.
     */
    public static void populateFromJson(DetailPage page, JSONObject object) {
        try {
            JSONObject currentPage = object.optJSONObject("currentPage");
            if (currentPage != null) {
                if (page.currentPage == null) {
                    page.currentPage = new DisplayConfig();
                }
                DisplayConfig.populateFromJson(page.currentPage, currentPage);
            }
            JSONObject tracking = object.optJSONObject("tracking");
            if (tracking != null) {
                if (page.tracking == null) {
                    page.tracking = new AnalyticsInfo();
                }
                AnalyticsInfo.parse(page.tracking, tracking);
            }
            JSONObject detail = object.optJSONObject("detail");
            if (detail != null) {
                if (page.detail == null) {
                    page.detail = new ProgramDetail();
                }
                ProgramDetail.populateFromJson(page.detail, detail);
            }
            JSONObject episodes = object.optJSONObject("episodes");
            if (episodes != null) {
                if (page.episodes == null) {
                    page.episodes = new LabelledSection();
                }
                LabelledSection section = page.episodes;
                try {
                    section.label = episodes.optString("label");
                    section.contents = new ArrayList<>();
                    // has() is also true for a value that is not an array; optJSONArray then gives
                    // null, and the resulting exception is caught just below, leaving contents
                    // empty.
                    if (episodes.has("contents")) {
                        JSONArray contents = episodes.optJSONArray("contents");
                        for (int i = 0; i < contents.length(); i++) {
                            Program program = new Program();
                            Program.populateFromJson(program, contents.optJSONObject(i));
                            section.contents.add(program);
                        }
                    }
                } catch (Exception e) {
                }
            }
            JSONObject parentShow = object.optJSONObject("parentShow");
            if (parentShow != null) {
                if (page.parentShow == null) {
                    page.parentShow = new SeriesDetail();
                }
                SeriesDetail.populate(page.parentShow, parentShow);
            }
            JSONArray perso = object.optJSONArray("perso");
            if (perso != null) {
                // Replaced, not appended, on every parse that contains the key.
                page.perso = new ArrayList<>();
                for (int i = 0; i < perso.length(); i++) {
                    PersoConfig persoConfig = new PersoConfig();
                    JSONObject item = perso.optJSONObject(i);
                    try {
                        // A null element makes this throw; the catch still lets the entry be
                        // added, with persoUrl left unassigned.
                        persoConfig.persoUrl = item.optString("URLPerso");
                    } catch (Exception e) {
                    }
                    page.perso.add(persoConfig);
                }
            }
            JSONObject personalizedEpisodes = object.optJSONObject("personalizedEpisodes");
            if (personalizedEpisodes != null) {
                // Replaced whenever the key is present, like the episodes above.
                page.personalizedEpisodes = new TrackGroup();
                page.personalizedEpisodes.contents = new ArrayList<>();
                JSONArray contents = personalizedEpisodes.optJSONArray("contents");
                // A missing contents array leaves an empty list.
                for (int i = 0; contents != null && i < contents.length(); i++) {
                    Episode2 episode = new Episode2();
                    Episode2.readFromJson(episode, contents.optJSONObject(i));
                    page.personalizedEpisodes.contents.add(episode);
                }
            }
        } catch (Exception e) {
        }
    }
}
