/*
 * Holds a response's analytics parameters: a Gson-mapped label and an omniture block of string
 * values, which parse can also fill by hand from an org.json object. When the response has an
 * "omniture" object, parse replaces any existing omniture with a fresh OfferData and copies each
 * listed key into the field of the same name. optString yields an empty string for a missing key.
 * When that object is absent the previous omniture value is kept, and parse never touches label.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Modèle de constantes pour les paramètres analytiques divers
 */

public final class AnalyticsInfo {

    /**
     * Paramètres analytiques omniture
     */
    @SerializedName("omniture")
    public OfferData omniture;

    /**
     * Libellé de la page, repris dans le parcours omniture
     */
    @SerializedName("label")
    public String label;


    /**
     * Lit les paramètres omniture d'une réponse
     */
    public static void parse(AnalyticsInfo analyticsInfo, JSONObject json) {
        // A null json throws here and the exception is swallowed, leaving analyticsInfo
        // unchanged.
        try {
            // optJSONObject returns null for a missing key or a non-object value, such as
            // "omniture": "x", so that case skips the copy.
            JSONObject optJSONObject = json.optJSONObject("omniture");
            if (optJSONObject != null) {
                // A new instance on each parse, so keys absent from this response never keep
                // values from an earlier one.
                analyticsInfo.omniture = new OfferData();
                OfferData omniture = analyticsInfo.omniture;
                omniture.channel = optJSONObject.optString("channel");
                omniture.prop4 = optJSONObject.optString("prop4");
                omniture.prop5 = optJSONObject.optString("prop5");
                omniture.prop6 = optJSONObject.optString("prop6");
                omniture.prop10 = optJSONObject.optString("prop10");
                omniture.prop11 = optJSONObject.optString("prop11");
                omniture.prop12 = optJSONObject.optString("prop12");
                omniture.eVar14 = optJSONObject.optString("eVar14");
                omniture.eVar16 = optJSONObject.optString("eVar16");
                omniture.eVar17 = optJSONObject.optString("eVar17");
                omniture.eVar18 = optJSONObject.optString("eVar18");
                omniture.eVar19 = optJSONObject.optString("eVar19");
                omniture.eVar30 = optJSONObject.optString("eVar30");
                omniture.eVar31 = optJSONObject.optString("eVar31");
                omniture.eVar35 = optJSONObject.optString("eVar35");
                omniture.eVar37 = optJSONObject.optString("eVar37");
                omniture.eVar38 = optJSONObject.optString("eVar38");
                omniture.eVar39 = optJSONObject.optString("eVar39");
                omniture.pageName = optJSONObject.optString("pageName");
                omniture.pageType = optJSONObject.optString("pageType");
                omniture.events = optJSONObject.optString("events");
            }
        } catch (Exception e) {
        }
    }
}
