package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The user's download domain of the profile configuration: while it is closed, the download
 * buttons of the offline detail page are hidden.
 */
public class UserDomain {
    @SerializedName("opened")
    public boolean opened;

    public final boolean isOpened() {
        return opened;
    }
}
