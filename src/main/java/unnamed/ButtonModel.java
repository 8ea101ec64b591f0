/*
 * Models a button (type, display name, title and an AppLink click action) that can be filled by
 * Gson, by the manual JSONObject parsers here, or from a Parcel. parseButtons creates one
 * ButtonModel per array slot and hands each to parseButton, which fills it field by field. Both
 * parsers swallow every exception, so parsing never throws and may leave partly filled objects.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonModel implements Parcelable {
    public static final Creator<ButtonModel> CREATOR = new Creator<ButtonModel>() {
        public final ButtonModel createFromParcel(Parcel source) {
            return new ButtonModel(source);
        }

        public final ButtonModel[] newArray(int size) {
            return new ButtonModel[size];
        }
    };
    @SerializedName("buttonType")
    public String          buttonType;
    @SerializedName("displayName")
    public String          displayName;
    @SerializedName("title")
    public String          title;
    @SerializedName("onClick")
    public AppLink     onClick;

    /**
     * Fills button type, display name, title and click action from the specified JSON object
     * 
     * @param button
     *            The {@link ButtonModel} to fill
     * @param input
     *            The {@link JSONObject} that contains fields
     */
    public static void parseButton(final ButtonModel button, final JSONObject input) {
        // Any exception, including a NullPointerException from a null button or input, is
        // discarded; fields set before the failure stay set.
        try {
            // optString returns "" for a missing key, so absent fields become empty strings, not
            // null.
            button.buttonType = input.optString("buttonType");
            button.displayName = input.optString("displayName");
            button.title = input.optString("title");

            JSONObject childInput = input.optJSONObject("onClick");
            if(childInput != null) {
                // An existing AppLink is reused and filled in place. Without an "onClick"
                // object, the current action is kept.
                if(button.onClick == null) {
                    button.onClick = new AppLink();
                }
                AppLink.populateFromJson(button.onClick, childInput);
            }
        }
        catch (final Exception ignored) {
        }
    }

    public static void parseButtons(final List<ButtonModel> buttons, final JSONArray input) {
        try {
            if(buttons != null) {
                // A null array gives zero iterations; a null target list skips parsing entirely.
                final int length = input == null ? 0 : input.length();
                for(int i = 0; i < length; i++) {
                    // optJSONObject gives null for a non-object slot; parseButton then fails at
                    // its first read and the button is still added with every field null, so the
                    // list always grows by the array's length.
                    final JSONObject child = input.optJSONObject(i);
                    final ButtonModel item = new ButtonModel();
                    ButtonModel.parseButton(item, child);
                    buttons.add(item);
                }
            }
        }
        catch (final Exception ignored) {
        }
    }

    public ButtonModel() {
    }

    protected ButtonModel(Parcel in) {
        this.buttonType = in.readString();
        this.displayName = in.readString();
        this.title = in.readString();
        this.onClick = in.readParcelable(AppLink.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buttonType);
        dest.writeString(this.displayName);
        dest.writeString(this.title);
        // onClick is read back with AppLink's class loader in the Parcel constructor, after the
        // three strings.
        dest.writeParcelable(this.onClick, flags);
    }
}
