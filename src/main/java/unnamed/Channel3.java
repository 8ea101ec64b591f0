/*
 * Describes a TV channel (logo, schedule URL, name, EPG id, DVR flag and its content list), mapped
 * by Gson or parsed by parseChannels. parseChannels appends one Channel3 per object in a JSONArray
 * and delegates the "contents" array to ContentItem.readListFromJson. Failures are swallowed at
 * two levels, per channel and for the whole call.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Channel3 {
    @SerializedName("LogoUrl")
    public String              logoUrl;
    @SerializedName("URLChannelSchedule")
    public String              scheduleUrl;
    @SerializedName("Name")
    public String              name;
    @SerializedName("EpgId")
    public int                 epgId;
    /**
     * Contents of this channel
     */
    @SerializedName("contents")
    public List<ContentItem>   contents;
    @SerializedName("DVR")
    public boolean             dvr;

    /**
     * Appends to channels without clearing it; null channels or input adds nothing, and non-object
     * elements are skipped rather than added.
     */
    public static void parseChannels(final List<Channel3> channels, final JSONArray input) {
        try {
            if(channels != null) {
                final int length = input != null ? input.length() : 0;
                for(int i = 0; i < length; i++) {
                    final JSONObject child = input.optJSONObject(i);
                    if(child != null) {
                        final Channel3 item = new Channel3();
                        // A failure here drops only the remaining fields of this channel; the
                        // partly filled item is still added below.
                        try {
                            item.logoUrl = child.optString("LogoUrl");
                            item.name = child.optString("Name");
                            // optInt yields 0 when "EpgId" is missing or not numeric, and DVR
                            // defaults to false.
                            item.epgId = child.optInt("EpgId");
                            item.scheduleUrl = child.optString("URLChannelSchedule");
                            item.dvr = child.optBoolean("DVR", false);
                            final JSONArray contentsArray = child.optJSONArray("contents");
                            // A list is created only for a non-empty "contents" array; a missing
                            // or empty array leaves contents null on a new item.
                            if(contentsArray != null && contentsArray.length() > 0) {
                                if(item.contents == null) {
                                    item.contents = new ArrayList<ContentItem>();
                                }
                                else {
                                    item.contents.clear();
                                }

                                ContentItem.readListFromJson(item.contents, contentsArray);
                            }
                            else {
                                if(item.contents != null) {
                                    item.contents.clear();
                                }
                            }
                        }
                        catch (final Exception ignored) {
                        }
                        channels.add(item);
                    }
                }
            }
        }
        catch (final Exception ignored) {
        }
    }
}
