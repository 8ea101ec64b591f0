package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Modèle pour des coordonnées de contact
 */

public final class ContactInfo {
    /**
     * Nom
     */
    @Expose
    @SerializedName("name")
    public String name;

    /**
     * Numéro de téléphone
     */
    @Expose
    @SerializedName("tel")
    public String tel;
}
