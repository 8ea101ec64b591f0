package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of a programme's credits: a label ("Réalisateur", "Avec"...) and the people it names,
 * as linked contents, as plain text, or as one person's first and last name.
 */
public class CreditGroup implements Parcelable {
    public static final Creator<CreditGroup> CREATOR = new Creator<CreditGroup>() {
        public final CreditGroup createFromParcel(Parcel source) {
            return new CreditGroup(source);
        }

        public final CreditGroup[] newArray(int size) {
            return new CreditGroup[size];
        }
    };

    @SerializedName("label")
    public String label;
    @SerializedName("text")
    public String text;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("contents")
    public List<ContentItem> contents;

    public CreditGroup() {
    }

    protected CreditGroup(Parcel in) {
        this.label = in.readString();
        this.text = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.contents = in.createTypedArrayList(ContentItem.CREATOR);
    }

    /**
     * The names this line gives: the contents' titles separated by ", ", else the text, else the
     * first and last name.
     */
    public final String getNames() {
        if (contents != null && !contents.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (ContentItem item : contents) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(item.getDisplayTitle());
            }
            return names.toString();
        }
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return TextUtils.isEmpty(firstName) ? (lastName != null ? lastName : "") : TextUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName;
    }

    /**
     * Appends one group per object of the array. Missing keys give ""; contents stays null when the
     * entry has no "contents" array.
     */
    public static void readListFromJson(List<CreditGroup> groups, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                CreditGroup group = new CreditGroup();
                group.label = object.optString("label");
                group.text = object.optString("text");
                group.firstName = object.optString("firstName");
                group.lastName = object.optString("lastName");
                JSONArray contents = object.optJSONArray("contents");
                if (contents != null) {
                    group.contents = new ArrayList<>();
                    ContentItem.readListFromJson(group.contents, contents);
                }
                groups.add(group);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.text);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeTypedList(this.contents);
    }
}
