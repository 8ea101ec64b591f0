/*
 * Holds one episode or programme entry, filled by Gson through the SerializedName keys or in place
 * by readFromJson, and passed between components as a Parcelable. readFromJson overwrites the
 * fields of an existing instance and reuses its lists, clearing and refilling them, so one object
 * can be refreshed from a new JSON payload. The remaining methods derive display values (HD,
 * age-rating, language and availability labels, full title, resized image URLs) and playback
 * checks from those fields. Parcel reading and writing must stay in the same field order.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.annotations.SerializedName;

public class Episode2 implements Parcelable
{
	/**
	 * Rebuilds instances through the protected Parcel constructor.
	 */
	public static final Creator<Episode2> CREATOR = new Creator<Episode2>() {
	    @Override public Episode2 createFromParcel(Parcel in) {
	        return new Episode2(in);
	    }

	    @Override public Episode2[] newArray(int size) {
	        return new Episode2[size];
	    }
	};

	/**
	 * Transient and absent from the parcel, so it is lost on a round trip; nothing in this class
	 * sets it.
	 */
	public transient int index;

	/**
	 * Row kind in a detail page, set by DetailAdapter (10 = a track card); not parcelled.
	 */
	public transient int viewType;

	@SerializedName("type")
	public String type;

	@SerializedName("contentID")
	public String contentId;

	@SerializedName("isInOffer")
	public boolean inOffer;

	@SerializedName("isInOfferOnDevice")
	public boolean inOfferOnDevice;

	@SerializedName("availableInVoDOnDevice")
	public boolean availableInVodOnDevice;

	@SerializedName("availableInD2GOnDevice")
	public boolean availableInD2gOnDevice;

	@SerializedName("availableInLiveOnDevice")
	public boolean availableInLiveOnDevice;

	@SerializedName("rediffusions")
	public boolean rediffusions;

	@SerializedName("isRecordable")
	public boolean recordable;

	@SerializedName("URLChannelMetadata")
	public String channelMetadataUrl;

	@SerializedName("URLVitrine")
	public String vitrineUrl;

	@SerializedName("URLVitrineLive")
	public String vitrineLiveUrl;

	@SerializedName("EpgId")
	public int epgId;

	@SerializedName("channelName")
	public String channelName;

	@SerializedName("availability")
	public String availability;

	@SerializedName("genre")
	public String genre;

	@SerializedName("subGenre")
	public String subGenre;

	@SerializedName("startTime")
	public int startTime;

	@SerializedName("endTime")
	public int endTime;

	@SerializedName("recordUrl")
	public String recordUrl;

	@SerializedName("URLImage")
	public String imageUrl;

	@SerializedName("title")
	public String title;

	@SerializedName("parentTitle")
	public String parentTitle;

	@SerializedName("subtitle")
	public String subtitle;

	@SerializedName("thirdTitle")
	public String thirdTitle;

	@SerializedName("editorialTitle")
	public String editorialTitle;

	@SerializedName("audioLanguage")
	public String audioLanguage;

	@SerializedName("episodeNumber")
	public int episodeNumber;

	@SerializedName("idRevision")
	public String idRevision;

	/**
	 * Age-rating code: only values 2 to 5 give a label in getCsaLabel and count in
	 * isCsaRestricted; any other value means no restriction here.
	 */
	@SerializedName("CSA")
	public int csa;

	@SerializedName("HD")
	public boolean hd;

	@SerializedName("summary")
	public String summary;

	@SerializedName("summaryMedium")
	public String summaryMedium;

	@SerializedName("duration")
	public int duration;

	@SerializedName("sharingURL")
	public String sharingUrl;

	@SerializedName("fbkWatchTag")
	public String fbkWatchTag;

	@SerializedName("URLMedias")
	public String mediasUrl;

	@SerializedName("isInOfferForD2G")
	public boolean inOfferForD2g;

	@SerializedName("productId")
	public String productId;

	@SerializedName("consumptionPlatform")
	public String consumptionPlatform;

	@SerializedName("castingHtml")
	public String castingHtml;

	@SerializedName("casting")
	public String casting;

	/**
	 * readFromJson reuses the list objects in these fields, clearing them before refilling, so
	 * references held elsewhere see the new content.
	 */
	@SerializedName("videoURLs")
	public List<VideoItem> videoUrls;

	@SerializedName("videoPathPub")
	public String videoPathPub;

	@SerializedName("idVideoPub")
	public String idVideoPub;

	@SerializedName("channelId")
	public String channelId;

	@SerializedName("noPub")
	public boolean noPub;

	@SerializedName("reviews")
	public List<ContentCard> reviews;

	@SerializedName("personnalities")
	public List<CreditGroup> creditGroups;

	@SerializedName("seasonNumber")
	public int seasonNumber;

	@SerializedName("URLPage")
	public String pageUrl;

	/**
	 * Treated as seconds since the epoch: getAirDate multiplies it by 1000, and 0 or less means no
	 * end date.
	 */
	@SerializedName("availabilityEndDate")
	public long availabilityEndDate;

	@SerializedName("URLLogoChannel")
	public String channelLogoUrl;

	@SerializedName("recommendationTags")
	public List<RecommendationTag> recommendationTags;

	/**
	 * Only encryptionType is carried, both from the JSON "VoD.encryption" value and through the
	 * parcel.
	 */
	@SerializedName("VoD")
	public EncryptionInfo encryptionInfo;

	/**
	 * Key of the action a click on the episode's card runs (DetailListener.onTrackActionSelected);
	 * a card without one runs none.
	 */
	@SerializedName("trackKey")
	public String trackKey;

	/**
	 * Writes into the given instance instead of creating one; a null entry throws on the first
	 * line and the outer catch leaves the episode untouched. Any exception partway stops parsing,
	 * keeping fields already written and earlier values for the rest. optString yields "" and
	 * optInt/optBoolean yield 0/false for missing keys, so absent strings become empty, not null.
	 */
	public static void readFromJson(Episode2 episode, JSONObject episodeEntry) {
		try {
			episode.type = episodeEntry.optString("type");

			episode.contentId = episodeEntry.optString("contentID");
			episode.trackKey = episodeEntry.optString("trackKey");

			episode.inOffer = episodeEntry.optBoolean("isInOffer");
			episode.inOfferOnDevice = episodeEntry.optBoolean("isInOfferOnDevice");
			episode.availableInVodOnDevice = episodeEntry.optBoolean("availableInVoDOnDevice");
			episode.availableInD2gOnDevice = episodeEntry.optBoolean("availableInD2GOnDevice");
			episode.availableInLiveOnDevice = episodeEntry.optBoolean("availableInLiveOnDevice");
			episode.rediffusions = episodeEntry.optBoolean("rediffusions");
			episode.recordable = episodeEntry.optBoolean("isRecordable");

			episode.channelMetadataUrl = episodeEntry.optString("URLChannelMetadata");

			episode.vitrineUrl = episodeEntry.optString("URLVitrine");
			episode.vitrineLiveUrl = episodeEntry.optString("URLVitrineLive");

			episode.epgId = episodeEntry.optInt("EpgId");

			episode.channelName = episodeEntry.optString("channelName");
			episode.availability = episodeEntry.optString("availability");
			episode.genre = episodeEntry.optString("genre");
			episode.subGenre = episodeEntry.optString("subGenre");
			episode.startTime = episodeEntry.optInt("startTime");
			episode.endTime = episodeEntry.optInt("endTime");
			episode.recordUrl = episodeEntry.optString("recordUrl");

			episode.imageUrl = episodeEntry.optString("URLImage");

			episode.channelLogoUrl = episodeEntry.optString("URLLogoChannel");

			episode.title = episodeEntry.optString("title");
			episode.parentTitle = episodeEntry.optString("parentTitle");
			episode.episodeNumber = episodeEntry.optInt("episodeNumber");
			episode.idRevision = episodeEntry.optString("idRevision");
			episode.subtitle = episodeEntry.optString("subtitle");
			episode.thirdTitle = episodeEntry.optString("thirdTitle");
			episode.editorialTitle = episodeEntry.optString("editorialTitle");
			episode.audioLanguage = episodeEntry.optString("audioLanguage");

			episode.csa = episodeEntry.optInt("CSA");
			episode.hd = episodeEntry.optBoolean("HD");

			episode.summary = episodeEntry.optString("summary");
			episode.summaryMedium = episodeEntry.optString("summaryMedium");
			episode.sharingUrl = episodeEntry.optString("sharingURL");

			episode.fbkWatchTag = episodeEntry.optString("fbkWatchTag");

			episode.pageUrl = episodeEntry.optString("URLPage");

			episode.mediasUrl = episodeEntry.optString("URLMedias");

			episode.inOfferForD2g = episodeEntry.optBoolean("isInOfferForD2G");
			episode.consumptionPlatform = episodeEntry.optString("consumptionPlatform");
			episode.productId = episodeEntry.optString("productId");

			episode.videoPathPub = episodeEntry.optString("videoPathPub");
			episode.idVideoPub = episodeEntry.optString("idVideoPub");
			episode.channelId = episodeEntry.optString("channelId");

			try
			{
				// The duration arrives as a string; "5400" becomes 5400, while a missing key ("")
				// or a non-numeric value throws and falls back to 0.
				episode.duration = Integer.valueOf(episodeEntry.optString("duration"));
			}
			catch (Exception e)
			{
				episode.duration = 0;
			}

			episode.noPub = episodeEntry.optBoolean("noPub");

			// With a non-empty "personnalities" array, the credit list is created or cleared,
			// refilled, and the casting strings are rebuilt from scratch.
			JSONArray creditsArrayEntry = episodeEntry.optJSONArray("personnalities");
			int creditsCount = creditsArrayEntry != null ? creditsArrayEntry.length() : 0;
			if (creditsCount > 0) {
				if (episode.creditGroups == null) {
					episode.creditGroups = new ArrayList<>();
				}
				else {
					episode.creditGroups.clear();
				}

				CreditGroup.readListFromJson(episode.creditGroups, creditsArrayEntry);

				episode.casting = "";
				episode.castingHtml = "";
				// Indexes creditGroups with the JSON length, so it relies on
				// CreditGroup.readListFromJson adding one group per entry; otherwise get throws
				// and the outer catch ends parsing here.
				for (int i = 0; i < creditsCount; ++i) {
					CreditGroup credit = episode.creditGroups.get(i);
					// Groups missing either name are left out; for groups "Ann Lee" and "Bo Kim",
					// casting becomes "Ann Lee\nBo Kim" and castingHtml joins the two with a line
					// break.
					if (!TextUtils.isEmpty(credit.firstName) && !TextUtils.isEmpty(credit.lastName)) {
						if (i < creditsCount - 1) {
							// The two font colours style first and last names differently in the
							// HTML version.
							episode.castingHtml += "<font color=\"#585B5E\">" + credit.firstName + "</font> <font color=\"#8D8F92\">" + credit.lastName + "</font><br>";
							episode.casting += credit.firstName + " " + credit.lastName + "\n";
						} else {
							episode.castingHtml += "<font color=\"#585B5E\">" + credit.firstName + "</font> <font color=\"#8D8F92\">" + credit.lastName + "</font>";
							episode.casting += credit.firstName + " " + credit.lastName;
						}
					}
				}
			}
			else if (creditsArrayEntry != null && episode.creditGroups != null) {
				episode.creditGroups.clear();

				episode.casting = null;
				episode.castingHtml = null;
			}

			// Viewers reviews
			JSONArray reviewsArrayEntry = episodeEntry.optJSONArray("reviews");
			// Unlike the credits, reviews are cleared both when the array is absent and when it is
			// empty.
			int reviewCount = reviewsArrayEntry != null && reviewsArrayEntry.length() > 0 ? reviewsArrayEntry.length() : 0;
			if (reviewCount > 0){
				if (episode.reviews == null) {
					episode.reviews = new ArrayList<>();
				}
				else {
					episode.reviews.clear();
				}

				ContentCard.readListFromJson(episode.reviews, reviewsArrayEntry);
			}
			else {
				if (episode.reviews != null) {
					episode.reviews.clear();
				}
			}

			// get videoUrls List<>
			JSONArray videosArrayEntry = episodeEntry.optJSONArray("videoURLs");
			// Same clear-or-refill pattern as reviews, with parsing done by VideoItem.parseList.
			int videoCount = videosArrayEntry != null && videosArrayEntry.length() > 0 ? videosArrayEntry.length() : 0;
			if (videoCount > 0 ){
				if (episode.videoUrls == null) {
					episode.videoUrls = new ArrayList<>();
				}
				else {
					episode.videoUrls.clear();
				}

				VideoItem.parseList(episode.videoUrls, videosArrayEntry);
			}
			else {
				if (episode.videoUrls != null) {
					episode.videoUrls.clear();
				}
			}

			episode.seasonNumber = episodeEntry.optInt("seasonNumber");
			episode.availabilityEndDate = episodeEntry.optLong("availabilityEndDate");

			JSONArray recommendationTagsArrayEntry = episodeEntry.optJSONArray("recommendationTags");
			// Same pattern again: an absent or empty array leaves an existing tag list empty.
			int recommendationTagsCount = recommendationTagsArrayEntry != null && recommendationTagsArrayEntry.length() > 0 ? recommendationTagsArrayEntry.length() : 0;
			if (recommendationTagsCount > 0){
				if (episode.recommendationTags == null) {
					episode.recommendationTags = new ArrayList<>();
				}
				else {
					episode.recommendationTags.clear();
				}

				RecommendationTag.readListFromJson(episode.recommendationTags, recommendationTagsArrayEntry);
			}
			else {
				if (episode.recommendationTags != null) {
					episode.recommendationTags.clear();
				}
			}

			// Encryption
			JSONObject vod = episodeEntry.optJSONObject("VoD");
			// Without a "VoD" object the previous encryptionInfo is kept; with one, only its type
			// is replaced, and a missing "encryption" key gives "".
			if (vod != null) {
				if (episode.encryptionInfo == null) {
					episode.encryptionInfo = new EncryptionInfo();
				}
				episode.encryptionInfo.encryptionType = vod.optString("encryption");
			}

		}
		catch (Exception e) {
			// Parsing failed
		}
	}

	public Episode2() {
	}

	/**
	 * Must read in the order writeToParcel writes; each list field is always a fresh ArrayList
	 * here, whatever was written.
	 */
	protected Episode2(Parcel in) {
		this.type = in.readString();
		this.contentId = in.readString();
		this.inOffer = in.readByte() != 0;
		this.inOfferOnDevice = in.readByte() != 0;
		this.availableInVodOnDevice = in.readByte() != 0;
		this.availableInD2gOnDevice = in.readByte() != 0;
		this.availableInLiveOnDevice = in.readByte() != 0;
		this.rediffusions = in.readByte() != 0;
		this.recordable = in.readByte() != 0;
		this.channelMetadataUrl = in.readString();
		this.vitrineUrl = in.readString();
		this.vitrineLiveUrl = in.readString();
		this.epgId = in.readInt();
		this.channelName = in.readString();
		this.availability = in.readString();
		this.genre = in.readString();
		this.subGenre = in.readString();
		this.startTime = in.readInt();
		this.endTime = in.readInt();
		this.recordUrl = in.readString();
		this.imageUrl = in.readString();
		this.title = in.readString();
		this.parentTitle = in.readString();
		this.subtitle = in.readString();
		this.thirdTitle = in.readString();
		this.editorialTitle = in.readString();
		this.audioLanguage = in.readString();
		this.episodeNumber = in.readInt();
		this.idRevision = in.readString();
		this.csa = in.readInt();
		this.hd = in.readByte() != 0;
		this.summary = in.readString();
		this.summaryMedium = in.readString();
		this.duration = in.readInt();
		this.sharingUrl = in.readString();
		this.fbkWatchTag = in.readString();
		this.mediasUrl = in.readString();
		this.inOfferForD2g = in.readByte() != 0;
		this.productId = in.readString();
		this.consumptionPlatform = in.readString();
		this.castingHtml = in.readString();
		this.casting = in.readString();
		this.videoUrls = new ArrayList<VideoItem>();
		in.readList(this.videoUrls, VideoItem.class.getClassLoader());
		this.videoPathPub = in.readString();
		this.idVideoPub = in.readString();
		this.channelId = in.readString();
		this.noPub = in.readByte() != 0;
		this.reviews = new ArrayList<ContentCard>();
		in.readList(this.reviews, ContentCard.class.getClassLoader());
		this.creditGroups = new ArrayList<CreditGroup>();
		in.readList(this.creditGroups, CreditGroup.class.getClassLoader());
		this.seasonNumber = in.readInt();
		this.pageUrl = in.readString();
		this.availabilityEndDate = in.readLong();
		this.channelLogoUrl = in.readString();
		this.recommendationTags = new ArrayList<RecommendationTag>();
		in.readList(this.recommendationTags, RecommendationTag.class.getClassLoader());
		this.trackKey = in.readString();
		// encryptionInfo is rebuilt only when a type string was written, so an EncryptionInfo
		// whose type was null comes back as null.
		String encryptionType = in.readString();
		if (encryptionType != null) {
			this.encryptionInfo = new EncryptionInfo();
			this.encryptionInfo.encryptionType = encryptionType;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is the contract for the Parcel constructor; viewType and index are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.contentId);
		dest.writeByte(this.inOffer ? (byte) 1 : (byte) 0);
		dest.writeByte(this.inOfferOnDevice ? (byte) 1 : (byte) 0);
		dest.writeByte(this.availableInVodOnDevice ? (byte) 1 : (byte) 0);
		dest.writeByte(this.availableInD2gOnDevice ? (byte) 1 : (byte) 0);
		dest.writeByte(this.availableInLiveOnDevice ? (byte) 1 : (byte) 0);
		dest.writeByte(this.rediffusions ? (byte) 1 : (byte) 0);
		dest.writeByte(this.recordable ? (byte) 1 : (byte) 0);
		dest.writeString(this.channelMetadataUrl);
		dest.writeString(this.vitrineUrl);
		dest.writeString(this.vitrineLiveUrl);
		dest.writeInt(this.epgId);
		dest.writeString(this.channelName);
		dest.writeString(this.availability);
		dest.writeString(this.genre);
		dest.writeString(this.subGenre);
		dest.writeInt(this.startTime);
		dest.writeInt(this.endTime);
		dest.writeString(this.recordUrl);
		dest.writeString(this.imageUrl);
		dest.writeString(this.title);
		dest.writeString(this.parentTitle);
		dest.writeString(this.subtitle);
		dest.writeString(this.thirdTitle);
		dest.writeString(this.editorialTitle);
		dest.writeString(this.audioLanguage);
		dest.writeInt(this.episodeNumber);
		dest.writeString(this.idRevision);
		dest.writeInt(this.csa);
		dest.writeByte(this.hd ? (byte) 1 : (byte) 0);
		dest.writeString(this.summary);
		dest.writeString(this.summaryMedium);
		dest.writeInt(this.duration);
		dest.writeString(this.sharingUrl);
		dest.writeString(this.fbkWatchTag);
		dest.writeString(this.mediasUrl);
		dest.writeByte(this.inOfferForD2g ? (byte) 1 : (byte) 0);
		dest.writeString(this.productId);
		dest.writeString(this.consumptionPlatform);
		dest.writeString(this.castingHtml);
		dest.writeString(this.casting);
		dest.writeList(this.videoUrls);
		dest.writeString(this.videoPathPub);
		dest.writeString(this.idVideoPub);
		dest.writeString(this.channelId);
		dest.writeByte(this.noPub ? (byte) 1 : (byte) 0);
		dest.writeList(this.reviews);
		dest.writeList(this.creditGroups);
		dest.writeInt(this.seasonNumber);
		dest.writeString(this.pageUrl);
		dest.writeLong(this.availabilityEndDate);
		dest.writeString(this.channelLogoUrl);
		dest.writeList(this.recommendationTags);
		dest.writeString(this.trackKey);
		// Only the encryption type is stored, as null when there is no encryptionInfo.
		dest.writeString(this.encryptionInfo != null ? this.encryptionInfo.encryptionType : null);
	}

	/**
	 * Non-HD episodes get an empty string, not null.
	 */
	public final String getHdLabel(Resources res) {
		return hd ? res.getString(R.string.player_controls_hd) : "";
	}

	/**
	 * Blocks the offer only when the platform is "hapi" in any case and the current geozone's
	 * countryGroup is exactly "COS"; e.g. "HAPI" in COS with inOfferForD2g true gives false, while
	 * elsewhere the result is inOfferForD2g alone.
	 */
	public final boolean isOfferAvailable(Context context) {
		boolean hapiInCos = "hapi".equalsIgnoreCase(consumptionPlatform) && "COS".equals(GeozoneManager.getZone(context).countryGroup);

		return !hapiInCos && inOfferForD2g;
	}

	public final boolean isCsaRestricted() {
		return csa >= 2 && csa <= 5;
	}

	/**
	 * Maps 2, 3, 4 and 5 to the csa_10, csa_12, csa_16 and csa_18 strings in that order; any other
	 * code gives "".
	 */
	public final String getCsaLabel(Resources res) {
		String csaLabel = "";

		switch (csa) {
			case 2:
				csaLabel = res.getString(R.string.player_error_csa_10);
				break;
			case 3:
				csaLabel = res.getString(R.string.player_error_csa_12);
				break;
			case 4:
				csaLabel = res.getString(R.string.player_error_csa_16);
				break;
			case 5:
				csaLabel = res.getString(R.string.player_error_csa_18);
				break;
		}

		return csaLabel;
	}

	@Nullable
	public final String getLanguageLabel(Resources res) {
		// Matching is case-insensitive: "vostfr" holds "VOST" but not "VF" and gets the VOST
		// label, while "VF/VOST" gets the combined label; anything else, or empty, returns null.
		if (!TextUtils.isEmpty(audioLanguage)) {
			if (audioLanguage.toUpperCase().contains("VOST") && audioLanguage.toUpperCase().contains("VF")) {
				return res.getString(R.string.episode_label_vostvf);
			} else if (audioLanguage.toUpperCase().contains("VOST")) {
				return res.getString(R.string.episode_label_vost);
			}
		}
		return null;
	}

	/**
	 * Falls back to the subtitle when the title is empty, which may itself be empty or null;
	 * "Show" with "Ep 1" gives "Show - Ep 1", and an empty subtitle leaves the title alone.
	 */
	public final String getFullTitle() {
		String fullTitle = title;
		if (TextUtils.isEmpty(title)) {
			fullTitle = subtitle;
		} else if (!TextUtils.isEmpty(subtitle)) {
			fullTitle += " - " + subtitle;
		}

		return fullTitle;
	}

	/**
	 * Returns a new list joining the contents of every credit group in order, empty when there are
	 * no groups; groups with null contents are skipped.
	 */
	public final List<ContentItem> getContents() {
		List<ContentItem> contents = new ArrayList<>();
		for (int i = 0; creditGroups != null && i < creditGroups.size(); ++i) {
			CreditGroup creditGroup = creditGroups.get(i);
			if (creditGroup.contents != null) {
				contents.addAll(creditGroup.contents);
			}
		}

		return contents;
	}

	/**
	 * Both image getters pass their field to ImageUrlResizer, differing only in the last flag:
	 * false here, true for the channel logo.
	 */
	public final String getImageUrl(Context context, String prefix) {
		return ImageUrlResizer.resizeImageUrl(imageUrl, context, prefix, false);
	}

	@Nullable
	public final String getChannelLogoUrl(Context context, String specificity) {
		return ImageUrlResizer.resizeImageUrl(channelLogoUrl, context, specificity, true);
	}

	/**
	 * Multiplies seconds by 1000 for Date and formats day/month with the French locale, e.g.
	 * "vignette_available_until" filled with "dd/MM"; a value of 0 or less gives "".
	 */
	public final String getAirDate(Resources resources) {
		String airDate = "";

		if (this.availabilityEndDate > 0L) {
			Date date = new Date(this.availabilityEndDate * 1000L);

			airDate = resources.getString(R.string.vignette_available_until, new SimpleDateFormat("dd/MM", Locale.FRANCE).format(date));
		}

		return airDate;
	}

	/**
	 * Same test as the combined branch of getLanguageLabel, for callers without Resources.
	 */
	public final boolean isVostVf() {
		return !TextUtils.isEmpty(audioLanguage) && audioLanguage.toUpperCase().contains("VOST") && audioLanguage.toUpperCase().contains("VF");
	}

	/**
	 * The "clear" encryption type counts only when FeatureFlags.flagTen is set and encryptionInfo
	 * exists. Otherwise it depends only on consumptionPlatform being "pfv", ignoring case.
	 */
	public final boolean isPlayableWithoutDrm() {
		boolean isClearEncryption = false;
		if (FeatureFlags.flagTen && !(this.encryptionInfo == null)) {
			EncryptionInfo encryptionInfo = this.encryptionInfo;
			// Lower-casing first means "Clear" and "CLEAR" also match; any other type falls
			// through to the platform check.
			isClearEncryption = !TextUtils.isEmpty(encryptionInfo.encryptionType) && encryptionInfo.encryptionType.toLowerCase().equals("clear");
			if (isClearEncryption){
				return true;
			}
		}
		return (!(consumptionPlatform == null) && consumptionPlatform.equalsIgnoreCase("pfv"));
	}
}
