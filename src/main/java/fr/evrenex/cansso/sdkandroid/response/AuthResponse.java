package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représentation d'une réponse de l'API PassID à toute requête
 * d'ouverture de session.
 * On y trouve les informations suivantes :
 *  - un numéro d'erreur PassID [getErrorCode()]
 *  - un message d'erreur éventuel [getErrorMessage()]
 *  - un identifiant PassID retourné par l'IdP [getPassId()]
 *  - un jeton PassID généré par l'IdP [getPassToken()]
 *  - le profil PassID utilisateur [getUserData()]
 */
public class AuthResponse implements ApiResponse, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized responses readable as long as the field layout
	 * stays compatible. Changing the fields without care breaks reading stored instances.
	 */
	private static final long serialVersionUID = -2548643722527273790L;
	
	/**
	 * Transient, so the SDK error is not serialized. A deserialized response always returns null
	 * from getSdkError().
	 */
	private transient Throwable mSdkError = null;

	private String mPassId;
	private String mPassToken;
	private UserData mUserData;
	private int mErrorCode;
	private String mErrorMessage;
	
	/**
	 * Crée une réponse vide.
	 */
	public AuthResponse() {};
	
	/**
	 * Crée une réponse à partir du contenu JSON proposé en paramètre.
	 * @param jsonReponseContent : un objet texte contenant le JSON de la réponse.
	 */
	public AuthResponse(String jsonReponseContent){
		try {
			JSONObject responseRoot = new JSONObject(jsonReponseContent);
			// A missing or non-object "response" is replaced by an empty object. Parsing then
			// falls through to the defaults: error code -1, empty strings, and a UserData built
			// from {}.
			JSONObject response = responseRoot.optJSONObject("response");
			if (response==null) response = new JSONObject();
			// -1 marks a missing code as a failure, because isSuccess() tests for 0 unless the
			// message starts with "Info :".
			mErrorCode = response.optInt("errorCode", -1);
			mErrorMessage = response.optString("errorMessage", "");
			mPassId = response.optString("passId", "");
			mPassToken = response.optString("passToken", "");
			JSONObject userData = response.optJSONObject("userData");
			if (userData==null) userData = new JSONObject();
			mUserData = new UserData(userData);
		}
		catch (JSONException ex) {
			// Only unparseable top-level JSON reaches this point. mUserData stays null and the
			// exception is kept for getSdkError().
			mErrorCode = -1;
			this.setSdkError(ex);
		}
	}
	
	/**
	 * Crée une réponse en positionnant les valeurs contenues dans les paramètres.
	 * @param passId : un identifiant PassId
	 * @param passToken : le jeton PassId correspondant à l'utilisateur
	 * @param userData : l'objet UserData associé à l'utilisateur
	 */
	public AuthResponse(String passId, String passToken, UserData userData) {
		// Builds a response that reports success directly: error code 0 and an empty message.
		this.mPassId = passId;
		this.mPassToken = passToken;
		this.mUserData = userData;
		this.mErrorCode = 0;
		this.mErrorMessage = "";
	}
	
	/**
	 * Renvoie l'identifiant PassId fourni par l'IdP.
	 * @return L'identifiant PassId ou une chaine vide si pas renseigné par l'IdP.
	 */
	public String getPassId(){ return mPassId; }	
	/**
	 * Renvoie le jeton PassId fourni par l'IdP.
	 * @return Le jeton PassId ou une chaine vide si pas renseigné par l'IdP.
	 */
	public String getPassToken(){ return mPassToken; }	
	/**
	 * Renvoie le profil PassID associé à l'utilisateur.
	 * @return Un objet UserData ou null en cas d'échec.
	 */
	public UserData getUserData(){ return mUserData; }	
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
	 * Indique si l'ouverture de session côté IdP a réussi.
	 * @return Evaluation d'un code de retour sans erreur ou d'un
	 * message commençant par "Info :".
	 */
	public boolean isSuccess() { return (mErrorCode==0 || (mErrorMessage!= null && mErrorMessage.startsWith("Info :"))); }
	/**
	 * Indique si la réponse correspond à un compte CoS.
	 * @return True si pas d'identifiant PassId mais jeton PassId.
	 */
	public boolean isCos(){ return (SdkUtils.isEmptyString(mPassId) && !SdkUtils.isEmptyString(mPassToken)); }
	
	@Override
	public Throwable getSdkError() { return mSdkError; }
	@Override
	public void setSdkError(Throwable sdkError) { mSdkError=sdkError; }
}
