/*
 * Holds a single label string, filled either by Gson or by readListFromJson, which appends one tag
 * per JSON object found in an array. Instances travel as Parcelables holding just that label.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationTag implements Parcelable
{
	public static final Creator<RecommendationTag> CREATOR = new Creator<RecommendationTag>() {
		@Override
		public RecommendationTag createFromParcel(Parcel in) {
			return new RecommendationTag(in);
		}

		@Override
		public RecommendationTag[] newArray(int size) {
			return new RecommendationTag[size];
		}
	};

	@SerializedName("label")
	public String label;

	/**
	 * A null list returns at once; a null array adds nothing. Existing entries are kept and no
	 * duplicates are checked; non-object elements are skipped, and a missing "label" gives "".
	 */
	public static void readListFromJson(List<RecommendationTag> tagList, JSONArray jsonArray) {
		if (tagList == null) return;

		try {
			int entriesCount = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < entriesCount; ++i) {
				JSONObject entry = jsonArray.optJSONObject(i);
				if(entry != null) {
					RecommendationTag tag = new RecommendationTag();
					try {
						tag.label = entry.optString("label");
					} catch (Exception e) {

					}

					tagList.add(tag);
				}
			}
		}
		catch (Exception e) {
			// Parsing failed
		}
	}

	public RecommendationTag() {
	}

	/**
	 * Reads back the single string that writeToParcel writes.
	 */
	protected RecommendationTag(Parcel in) {
		this.label = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.label);
	}
}
