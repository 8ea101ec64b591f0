package unnamed;

import java.util.List;

//Contact Directory
public final class ContactDirectory {
    /**
     * List of all call centers
     */
    @Exported
    @JsonField(a = "callCenters")
    public List<CallCenter> callCenters;
}
