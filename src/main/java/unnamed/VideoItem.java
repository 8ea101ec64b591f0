/*
 * Describes a video to play: its source, commercial and DRM identifiers, plus encryption type
 * constants to compare against. Instances come from Gson or from parseList, which also keeps each
 * element's raw JSON text in jsonVideoUrl so getJsonObject can rebuild it later. The getters add
 * fallbacks: drmType when encryption is empty, productId when contentId is empty.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle représentant une vidéo à lire
 */

public class VideoItem {

    /**
     * Being transient, Gson neither reads nor writes this instance field.
     */
    private final transient String TAG = VideoItem.class.getSimpleName();

    /**
     * Encryption.
     */
    public final static String ENCRYPTION_CLEAR = "clear";
    public final static String ENCRYPTION_DRM_WIDEVINE = "drm widevine";
    public final static String ENCRYPTION_DRM_WIDEVINE_DOWNLOAD = "drm widevine download";
    public final static String ENCRYPTION_DRM_PLAYREADY = "drm playready";

    /**
     * Affichage de publicité.
     */
    @SerializedName(value = "ad")
    public AdCreative ad;

    /**
     * Mode commercial de la vidéo, paramètre comMode.
     */
    @SerializedName(value = "comMode")
    public String comMode;

    /**
     * ID d’offre ou d’option, paramètre optionId.
     */
    @SerializedName(value = "optionId")
    public String optionId;

    /**
     * Identifiant de produit, paramètre productId.
     */
    @SerializedName(value = "productId")
    public String productId;

    /**
     * ID de mediapack, paramètre mediaPackId.
     */
    @SerializedName(value = "mediaPackId")
    public String mediaPackId;

    /**
     * URL du fichier vidéo, paramètre videoURL.
     */
    @SerializedName(value = "videoURL")
    public String videoURL;

    /**
     * Id externe, paramètre externalId.
     */
    @SerializedName(value = "externalId")
    public String externalId;

    /**
     * Type d'encryption.
     */
    @SerializedName(value = "encryption")
    public String encryption;

    /**
     * Identifiant de clé, paramètre idKey.
     */
    @SerializedName(value = "idKey")
    public String idKey;

    /**
     * Identifiant du contenu, paramètre contentId.
     */
    @SerializedName(value = "contentId")
    public String contentId;

    /**
     * Vidéo déjà commencée.
     */
    @SerializedName(value = "started")
    public boolean started;

    /**
     * Url de licence de la vidéo.
     */
    public String consoLicenceUrl;

    /**
     * Elément json de la vidéo.
     */
    public String jsonVideoUrl;

    /**
     * Type DRM, utilisé quand l'encryption est absente
     */
    @SerializedName(value = "drmType")
    public String drmType;

    public String hapiSessionId;

    @Nullable
    public final String getEncryptionType() {
        // TextUtils.isEmpty covers null and "", so either returns drmType, which may itself be
        // null.
        return TextUtils.isEmpty(encryption) ? drmType : encryption;
    }

    public final String getContentId() {
        // parseList never sets contentId, so for parsed items this returns productId, which
        // parseList has already filled from contentId when productId was empty.
        return TextUtils.isEmpty(contentId) ? productId : contentId;
    }

    @NonNull
    public final String getJsonVideo() {
        // Never null, so callers can use the result without a null check.
        return jsonVideoUrl != null ? jsonVideoUrl : "";
    }

    @Nullable
    public final JSONObject getJsonObject() {
        // Re-parses the stored text on each call, so each result is a new JSONObject; text that is
        // not valid JSON is logged through ErrorUtils and gives null.
        if (!TextUtils.isEmpty(jsonVideoUrl)) {
            try {
                return new JSONObject(jsonVideoUrl);
            } catch (JSONException e) {
                ErrorUtils.logError(e);
            }
        }
        return null;
    }

    /**
     * A null result list makes this a no-op and a null array adds nothing. Each object element
     * yields one item, added even if reading its fields throws. Keys that are missing become ""
     * through optString, and contentId, drmType, started and ad are left unset.
     */
    public static void parseList(List<VideoItem> result, JSONArray array) {
        VideoItem item;
        if (result != null) {
            int i;
            JSONObject optJSONObject;
            try {
                int count = array != null ? array.length() : 0;
                for (i = 0; i < count; i++) {
                    optJSONObject = array.optJSONObject(i);
                    if (optJSONObject != null) {
                        item = new VideoItem();
                        try {
                            // Keeps the whole element as text, so keys not mapped below stay
                            // reachable through getJsonObject.
                            item.jsonVideoUrl = optJSONObject != null ? optJSONObject.toString() : null;
                            item.comMode = optJSONObject.optString("comMode");
                            item.optionId = optJSONObject.optString("optionId");
                            item.productId = optJSONObject.optString("productId");
                            // Example: {"contentId":"A1"} with no productId gives productId "A1".
                            if (TextUtils.isEmpty(item.productId)) {
                                item.productId = optJSONObject.optString("contentId");
                            }
                            item.mediaPackId = optJSONObject.optString("mediaPackId");
                            item.videoURL = optJSONObject.optString("videoURL");
                            item.externalId = optJSONObject.optString("externalId");
                            item.encryption = optJSONObject.optString("encryption");
                            item.idKey = optJSONObject.optString("idKey");
                            // Example: an empty encryption with drmType "drm widevine" stores "drm
                            // widevine", which equals ENCRYPTION_DRM_WIDEVINE.
                            if (TextUtils.isEmpty(item.encryption)) {
                                item.encryption = optJSONObject.optString("drmType");
                            }
                        } catch (Exception e) {
                        }
                        result.add(item);
                    }
                }
            } catch (Exception e3) {
            }
        }
    }
}
