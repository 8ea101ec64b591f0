package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

//Call Center
public final class CallCenter {
    /**
     * List of telephones
     */
    @Expose
    @SerializedName("telephones")
    public List<ContactInfo> telephones;
}
