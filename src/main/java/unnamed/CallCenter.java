package unnamed;

import java.util.List;

//Call Center
public final class CallCenter {
    /**
     * List of telephones
     */
    @Exported
    @JsonField(a = "telephones")
    public List<ContactInfo> telephones;
}
