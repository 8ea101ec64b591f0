package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représentation d'une réponse de l'API PassID à une requête de
 * demande d'informations sur la version de l'IdP PassId.
 */
public class VersionResponse implements ApiResponse {

	private Throwable mSdkError = null;

	private String mVersion;
	private String mEnv;
	private String mServerVersion;

	/**
	 * Crée une réponse vide.
	 */
	public VersionResponse() {
	};

	/**
	 * Crée une réponse à partir du contenu JSON proposé en paramètre.
	 * @param jsonReponseContent : un objet texte contenant le JSON de la réponse.
	 */
	public VersionResponse(String jsonReponseContent) {
		try {
			JSONObject responseRoot = new JSONObject(jsonReponseContent);
			// The values sit under "info". A missing "info" is replaced by an empty object, so the
			// three fields become empty strings from optString, not null.
			JSONObject VersionObject = responseRoot.optJSONObject("info");
			if (VersionObject == null)
				VersionObject = new JSONObject();
			this.mEnv = VersionObject.optString("env");
			this.mServerVersion = VersionObject.optString("serverVersion");
			this.mVersion = VersionObject.optString("version");
		} catch (JSONException ex) {
			// On unparseable JSON the three fields stay null and the exception is kept for
			// getSdkError().
			SdkLogging.error("PassSdkManager", "Erreur lors de creation de l'objet Version : ", ex);
			this.setSdkError(ex);
		}
	}

	/**
	 * Retourne la version de l'IdP PassId.
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Retourne l'environnement de l'IdP PassId.
	 */
	public String getEnv() {
		return mEnv;
	}

	/**
	 * Retourne la version du serveur de l'IdP PassId.
	 */
	public String getServerVersion() {
		return mServerVersion;
	}

	@Override
	public Throwable getSdkError() {
		return mSdkError;
	}

	@Override
	public void setSdkError(Throwable sdkError) {
		mSdkError = sdkError;
	}

}
