package unnamed;

/**
 * Modèle pour des coordonnées de contact
 */

public final class ContactInfo {
    /**
     * Nom
     */
    @Exported
    @ApiField(value = "name")
    public String name;

    /**
     * Numéro de téléphone
     */
    @Exported
    @ApiField(value = "tel")
    public String tel;
}
