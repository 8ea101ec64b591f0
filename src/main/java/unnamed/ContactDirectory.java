package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

//Contact Directory
public final class ContactDirectory {
    /**
     * List of all call centers
     */
    @Expose
    @SerializedName("callCenters")
    public List<CallCenter> callCenters;
}
