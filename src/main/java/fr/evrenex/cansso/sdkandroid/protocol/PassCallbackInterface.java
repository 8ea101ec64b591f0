package fr.evrenex.cansso.sdkandroid.protocol;

import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.CheckExistingAccountResponse;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.response.VersionResponse;

/**
 * Classe contenant toutes les interfaces de callback, utilise comme parametre pour envoyer
 * une reponse API et pouvoir utiliser la reponse a la suite d'une requete API.
 */
public interface PassCallbackInterface
{

    /**
     * Interface de callback pour login.
     */
    interface PassCallBackLogin extends PassCallBackAuthResponse
    {
    }

    /**
     * Interface de callback pour login avec un partenaire.
     */
    interface PassCallBackLoginPartner extends PassCallBackAuthResponse
    {
    }

    /**
     * Interface de callback pour link compte partenaire.
     */
    interface PassCallBackLinkPartnerAccount extends PassCallBackAuthResponse
    {
    }

    /**
     * Interface de callback pour l'unlink du compte partenaire.
     */
    interface PassCallBackUnlinkPartnerAccount extends PassCallBackAuthResponse
    {
    }

    /**
     * Interface de callback pour la creation de token.
     */
    interface PassCallBackCreateToken extends PassCallBackAuthResponse
    {
    }

    /**
     * Interface de callback pour la verification du compte existant.
     */
    interface PassCallBackCheckExistingAccount
    {
        void callback(final CheckExistingAccountResponse pCheckExistingAccountResponse);
    }
    
    /**
     * Interface de callback pour la création de compte.
     */
    interface PassCallBackCreateAccount extends PassCallBackAuthResponse
    {
    }
    
    /**
     * Interface de callback pour l'ajout d'un personId à un compte.
     */
    interface PassCallBackAddPersonIdToAccount extends PassCallBackAuthResponse
    {
    }
    
    /**
     * Interface de callback pour le retrait des abonnements de l'utilisateur.
     */
    interface PassCallBackSubscriptions
    {
        void callback(final JsonApiResponse pJsonApiResponse);
    }
    
    /**
     * Interface de callback pour la version disponible sur l'API.
     */
    interface PassCallBackVersion
    {
        void callback(final VersionResponse pVersionResponse);
    }

    /**
     * Interface de callback pour {@link ProfileResponse}.
     * 
     * @param <JsonApiResponseData>
     *            la classe devant être générée à partir des attributes de la JsonApiResponse.
     */
    interface PassCallBackProfileResponse<JsonApiResponseData>
    {
        void callback(final ProfileResponse<JsonApiResponseData> pProfileResponse);
    }

    /**
     * Interface de callback pour {@link AuthResponse}.
     */
    interface PassCallBackAuthResponse
    {
        void callback(final AuthResponse pAuthResponse);
    }
}
