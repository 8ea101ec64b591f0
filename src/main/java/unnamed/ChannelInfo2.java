package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live channel of the InitLiveTV channel group, kept by ChannelManager. ChannelItem2 is an older
 * form of it. Gson reads it through AccessRightsDeserializer, which sets the access flags.
 */
public class ChannelInfo2 {
    /**
     * Channel id (EPG id), the key of every ChannelManager lookup
     */
    @SerializedName("ID")
    public int id;
    /**
     * Number the user dials
     */
    @SerializedName("Number")
    public int number;
    /**
     * Rank in the channel list; 0 when unranked
     */
    @SerializedName("Order")
    public int order;
    @SerializedName("Code")
    public String code;
    @SerializedName("Label")
    public String label;
    @SerializedName("Name")
    public String name;
    @SerializedName("Subtitle")
    public String subtitle;
    @SerializedName("LogoUrl")
    public String logoUrl;
    @SerializedName("Locked")
    public boolean locked;
    @SerializedName("HD")
    public boolean hd;
    @SerializedName("Available")
    public boolean available;
    @SerializedName("StartOver")
    public boolean startOverEnabled;
    @SerializedName("HasPass")
    public boolean hasPass;
    @SerializedName("Blackout")
    public boolean blackoutEnabled;
    @SerializedName("CSA")
    public boolean csaEnabled;

    /**
     * From the "AccessRights" object
     */
    public transient boolean noAccess;
    public transient boolean cat5Access;
    /**
     * The channel's stream description ("Streams"), which ChannelManager.resolveStreamUrl reads
     */
    public transient String streams;
    /**
     * Set by ChannelManager.resolveStreamUrl
     */
    public transient String streamUrl;
    /**
     * Local state: in the user's favourites, checked in a selection list
     */
    public transient boolean favorite;
    public transient boolean selected;

    /**
     * Appends one channel per object of the array. Missing keys give 0, "" and false; non-object
     * entries are skipped.
     */
    public static void parseAll(List<ChannelInfo2> channels, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            ChannelInfo2 channel = new ChannelInfo2();
            channel.id = object.optInt("ID");
            channel.number = object.optInt("Number");
            channel.order = object.optInt("Order");
            channel.code = object.optString("Code");
            channel.label = object.optString("Label");
            channel.name = object.optString("Name");
            channel.subtitle = object.optString("Subtitle");
            channel.logoUrl = object.optString("LogoUrl");
            channel.locked = object.optBoolean("Locked");
            channel.hd = object.optBoolean("HD");
            channel.available = object.optBoolean("Available");
            channel.startOverEnabled = object.optBoolean("StartOver");
            channel.hasPass = object.optBoolean("HasPass");
            channel.blackoutEnabled = object.optBoolean("Blackout");
            channel.csaEnabled = object.optBoolean("CSA");
            channel.streams = object.optString("Streams");
            JSONObject accessRights = object.optJSONObject("AccessRights");
            channel.noAccess = accessRights != null && accessRights.optBoolean("NoAccess");
            channel.cat5Access = accessRights != null && accessRights.optBoolean("Cat5Access");
            channels.add(channel);
        }
    }
}
