/*
 * Holds string values mapped by Gson from JSON keys, with no logic of its own. Fields marked
 * @Expose are only serialized or deserialized when Gson is built with
 * excludeFieldsWithoutExposeAnnotation; under that setting channel, the prop fields and pageName
 * are skipped, while a default Gson maps every field.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class OfferData {
    @SerializedName("channel")
    public String channel;
    @SerializedName("prop4")
    public String prop4;
    @SerializedName("prop5")
    public String prop5;
    @SerializedName("prop6")
    public String prop6;
    @SerializedName("prop10")
    public String prop10;
    @SerializedName("prop11")
    public String prop11;
    @SerializedName("prop12")
    public String prop12;
    @Expose
    @SerializedName("eVar14")
    public String eVar14;
    @Expose
    @SerializedName("eVar16")
    public String eVar16;
    @Expose
    @SerializedName("eVar17")
    public String eVar17;
    @Expose
    @SerializedName("eVar18")
    public String eVar18;
    @Expose
    @SerializedName("eVar19")
    public String eVar19;
    @Expose
    @SerializedName("eVar30")
    public String eVar30;
    @Expose
    @SerializedName("eVar31")
    public String eVar31;
    @Expose
    @SerializedName("eVar35")
    public String eVar35;
    @Expose
    @SerializedName("eVar37")
    public String eVar37;
    @Expose
    @SerializedName("eVar38")
    public String eVar38;
    @Expose
    @SerializedName("eVar39")
    public String eVar39;
    @SerializedName("pageName")
    public String pageName;
    @Expose
    @SerializedName("pageType")
    public String pageType;
    @Expose
    @SerializedName("events")
    public String events;
}
