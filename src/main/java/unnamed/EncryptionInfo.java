package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Modèle de constantes pour les paramètres de cryptographie/DRM (Digital Rights Management)
 */

public final class EncryptionInfo {

    /**
     * Type d'encryption
     */
    @SerializedName("encryption")
    public String encryptionType;
}
