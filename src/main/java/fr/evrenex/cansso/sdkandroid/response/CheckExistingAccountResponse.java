package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représentation d'une réponse de l'API PassID à une requête
 * de test d'existence de compte PassId.
 * On y trouve les informations suivantes :
 *  - un numéro d'erreur PassID [getErrorCode()]
 *  - un message d'erreur éventuel [getErrorMessage()]
 *  - le résultat du test [getExistingAccount()]
 *  - l'identifiant associé au compte s'il est renseigné [getPersonId()]
 */
public class CheckExistingAccountResponse implements ApiResponse {

	private Throwable mSdkError = null;

	private int mErrorCode;
	private String mErrorMessage;
	private boolean mExistingAccount;
	private Integer mPersonId;
	
	/**
	 * Crée une réponse vide.
	 */
	public CheckExistingAccountResponse() {};
	
	/**
	 * Crée une réponse à partir du contenu JSON proposé en paramètre.
	 * @param jsonReponseContent : un objet texte contenant le JSON de la réponse.
	 */
	public CheckExistingAccountResponse(String jsonReponseContent){
		try {
			JSONObject responseRoot = new JSONObject(jsonReponseContent);
			JSONObject response = responseRoot.optJSONObject("response");
			if (response==null) response = new JSONObject();
			// A missing errorCode defaults to -1, so isSuccess() returns false.
			mErrorCode = response.optInt("errorCode", -1);
			mErrorMessage = response.optString("errorMessage", "");
			// optBoolean gives false when "existingAccount" is absent or not a boolean, so a
			// missing value reads as "no account".
			mExistingAccount = response.optBoolean("existingAccount");
			// Integer.MIN_VALUE is the sentinel for an absent or non-numeric personId. mPersonId
			// then stays null. A real personId equal to MIN_VALUE would also be read as absent.
			int personId = response.optInt("personId", Integer.MIN_VALUE);
			if (personId!=Integer.MIN_VALUE) mPersonId = personId;
		}
		catch (JSONException ex) {
			// The parse error is logged and kept. The error code is set to -1 so isSuccess() returns
			// false; the other fields keep their Java defaults: null message, false, null id.
			SdkLogging.error("PassSdkManager","Erreur lors de creation de l'objet ExistingAccount : ",ex);
			this.setSdkError(ex);
			mErrorCode = -1;
		}
	}
	
	/**
	 * Renvoie le code d'erreur éventuel retourné par l'IdP.
	 * Ce code vaut 0 en cas de succès.
	 * @return Un code d'erreur ou 0 en cas de succès.
	 */
	public int getErrorCode() { return mErrorCode; }
	/**
	 * Renvoie le message d'erreur éventuel retourné par l'IdP.
	 * @return Une chaine précisant l'erreur ou une chaine vide en cas de succès.
	 */
	public String getErrorMessage() { return mErrorMessage; }
	/**
	 * Indique si l'IdP PassId a trouvé le compte PassId testé.
	 * @return true ou false en fonction du résultat du test.
	 */
	public boolean getExistingAccount(){ return mExistingAccount; }
	/**
	 * Retourne l'identifiant PassId associé au compte testé.
	 * @return l'identifiant PassId ou null s'il n'est pas renseigné.
	 */
	public Integer getPersonId(){ return mPersonId; }
	/**
	 * Indique si le test du compte PassId a réussi.
	 * @return Evaluation d'un code de retour sans erreur.
	 */
	public boolean isSuccess() { return (mErrorCode==0); }

	@Override
	public Throwable getSdkError() { return mSdkError; }
	@Override
	public void setSdkError(Throwable sdkError) { mSdkError=sdkError; }
}
