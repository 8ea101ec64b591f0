package unnamed;

/**
 * Modèle de constantes pour les paramètres de cryptographie/DRM (Digital Rights Management)
 */

public final class EncryptionInfo {

    /**
     * Type d'encryption
     */
    @ApiField(value = "encryption")
    public String encryptionType;
}
