/*
 * Describes one TV channel, filled either by Gson through the SerializedName keys or by hand in
 * readListFromJson, and carried between Android components as a Parcelable. readListFromJson
 * appends channels parsed from a JSON array to a caller's list, keeps only the first channel per
 * EPG id, then sorts the whole list by channel number through compareTo. The transient fields are
 * skipped by Gson but still written to and read from the parcel, so they survive a round trip
 * through a Bundle or Intent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelItem2 implements Parcelable, Comparable
{
	/**
	 * Android uses this to rebuild instances through the protected Parcel constructor, and to size
	 * typed arrays.
	 */
	public static final Creator<ChannelItem2> CREATOR = new Creator<ChannelItem2>() {
		@Override
		public ChannelItem2 createFromParcel(Parcel in) {
			return new ChannelItem2(in);
		}

		@Override
		public ChannelItem2[] newArray(int size) {
			return new ChannelItem2[size];
		}
	};

	/**
	 * Sort key: compareTo orders channels by this value, lowest first.
	 */
	@SerializedName("Nb")
	public int number;
	/**
	 * Duplicate key in readListFromJson, compared after the 1/601 to 301 rewrite, so an entry with
	 * id 1 and another with id 601 count as the same channel.
	 */
	@SerializedName("EpgId")
	public int epgId;
	@SerializedName("Name")
	public String name;
	@SerializedName("LineUp")
	public String lineUp;
	@SerializedName("LogoUrl")
	public String logoUrl;
	@SerializedName("Them")
	public String theme;
	@SerializedName("NoEncrypt")
	public boolean noEncrypt;
	@SerializedName("ThImgUrl")
	public String thImgUrl;
	@SerializedName("ThOrder")
	public int thOrder;
	@SerializedName("AuthentOnly")
	public boolean authentOnly;
	@SerializedName("SubscribedOnly")
	public boolean subscribedOnly;
	@SerializedName("StreamType")
	public String streamType;
	@SerializedName("StreamTokenType")
	public String streamTokenType;
	@SerializedName("WSXUrl")
	public String wsxUrl;

	@SerializedName("DVR")
	public boolean dvr;
	@SerializedName("IsCastable")
	public boolean castable;

	/**
	 * These four are never read from JSON; readListFromJson sets only noAccess and cat5Access,
	 * from the nested AccessRights object.
	 */
	public transient String extra;
	public transient boolean noAccess;
	public transient boolean cat5Access;
	public transient boolean flagged;

	@Override
	public int compareTo(@NonNull Object other) {
		ChannelItem2 channelItem = (ChannelItem2) other;
		return Double.compare(number, channelItem.number); // compares smallest to greatest
	}

	/**
	 * Appends to channelList without clearing it, so entries already in the list take part in the
	 * duplicate check and the final sort; a null array adds nothing.
	 */
	public static void readListFromJson(ArrayList<ChannelItem2> channelList, JSONArray channelsEntry) {
		try {
			final int entriesCount = channelsEntry != null ? channelsEntry.length() : 0;
			for (int channelEntryIndex = 0; channelEntryIndex < entriesCount; ++channelEntryIndex) {
				ChannelItem2 channel = new ChannelItem2();
				JSONObject entry = channelsEntry.optJSONObject(channelEntryIndex);
				if (entry != null) {
					try {
						// Missing or non-numeric "Nb" or "EpgId" makes optString return "" and
						// Integer.valueOf throw; the inner catch then skips the remaining
						// assignments, leaving defaults, and the channel still goes on to the
						// duplicate check.
						channel.number = Integer.valueOf(entry.optString("Nb"));
						channel.epgId = Integer.valueOf(entry.optString("EpgId"));

						// EPG ids 1 and 601 are both mapped to 301
						if (channel.epgId == 1 || channel.epgId == 601) {
							channel.epgId = 301;
						}
						channel.name = entry.optString("Name");
						channel.lineUp = entry.optString("LineUp");
						channel.logoUrl = entry.optString("LogoUrl");
						channel.theme = entry.optString("Them");
						channel.noEncrypt = entry.optBoolean("NoEncrypt");
						channel.castable = entry.optBoolean("IsCastable");
						channel.dvr = entry.optBoolean("DVR");
						channel.thImgUrl = entry.optString("ThImgUrl");
						channel.thOrder = entry.optInt("ThOrder");
						channel.authentOnly = entry.optBoolean("AuthentOnly");
						channel.subscribedOnly = entry.optBoolean("SubscribedOnly");
						channel.streamType = entry.optString("StreamType");
						channel.streamTokenType = entry.optString("StreamTokenType");
						channel.wsxUrl = entry.optString("WSXUrl");

						// Access rights
						JSONObject accessRights = entry.optJSONObject("AccessRights");
						// A missing AccessRights object leaves both flags false.
						channel.noAccess = accessRights != null && accessRights.optBoolean("NoAccess");
						channel.cat5Access = accessRights != null && accessRights.optBoolean("Cat5Access");
					}
					catch (Exception e) {
						// Ignore parsing error
					}

					// Linear scan over the whole list, so the first channel seen with a given
					// epgId wins and later ones are dropped, e.g. entries with ids 601 then 1 keep
					// only the first.
					final int listSize = channelList.size();
					boolean alreadyPresent = false;
					for (int i = 0; i < listSize; ++i) {
						if (channelList.get(i).epgId == channel.epgId) {
							alreadyPresent = true;
							break;
						}
					}

					if (!alreadyPresent) {
						channelList.add(channel);
					}
				}
			}
			// Collections.sort is stable, so channels sharing a number keep the order they were
			// added in.
			Collections.sort(channelList);
		}
		catch (Exception e) {
			// Parsing failed
		}
	}

	public ChannelItem2() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
	 * changing both methods at the same position, or every later value is misread.
	 */
	protected ChannelItem2(Parcel in) {
		this.number = in.readInt();
		this.epgId = in.readInt();
		this.name = in.readString();
		this.lineUp = in.readString();
		this.logoUrl = in.readString();
		this.theme = in.readString();
		// Booleans travel as single bytes, with any non-zero value read as true.
		this.noEncrypt = in.readByte() != 0;
		this.thImgUrl = in.readString();
		this.thOrder = in.readInt();
		this.authentOnly = in.readByte() != 0;
		this.subscribedOnly = in.readByte() != 0;
		this.streamType = in.readString();
		this.streamTokenType = in.readString();
		this.wsxUrl = in.readString();
		this.dvr = in.readByte() != 0;
		this.castable = in.readByte() != 0;
		this.extra = in.readString();
		this.noAccess = in.readByte() != 0;
		this.cat5Access = in.readByte() != 0;
		this.flagged = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read contract for the Parcel constructor, including the
	 * transient fields at the end.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.number);
		dest.writeInt(this.epgId);
		dest.writeString(this.name);
		dest.writeString(this.lineUp);
		dest.writeString(this.logoUrl);
		dest.writeString(this.theme);
		dest.writeByte(this.noEncrypt ? (byte) 1 : (byte) 0);
		dest.writeString(this.thImgUrl);
		dest.writeInt(this.thOrder);
		dest.writeByte(this.authentOnly ? (byte) 1 : (byte) 0);
		dest.writeByte(this.subscribedOnly ? (byte) 1 : (byte) 0);
		dest.writeString(this.streamType);
		dest.writeString(this.streamTokenType);
		dest.writeString(this.wsxUrl);
		dest.writeByte(this.dvr ? (byte) 1 : (byte) 0);
		dest.writeByte(this.castable ? (byte) 1 : (byte) 0);
		dest.writeString(this.extra);
		dest.writeByte(this.noAccess ? (byte) 1 : (byte) 0);
		dest.writeByte(this.cat5Access ? (byte) 1 : (byte) 0);
		dest.writeByte(this.flagged ? (byte) 1 : (byte) 0);
	}
}
