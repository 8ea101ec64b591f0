package fr.evrenex.cansso.sdkandroid.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représentation d'un contenu JSON retourné par l'API PassID.
 */
public class JsonApiResponse implements ApiResponse {

	private transient Throwable mSdkError = null;
	private JSONObject mJsonResponse = null;
	
	/**
	 * Génère une réponse à partir d'une chaîne de caractères contenant du JSON.
	 * @param responseBody : le contenu JSON de la réponse
	 */
	public JsonApiResponse(String responseBody) {
		// If the body does not parse, mJsonResponse stays null and the exception becomes the SDK
		// error. Callers should check getSdkError() before using getJson().
		try {
			this.mJsonResponse = new JSONObject(responseBody);
		} catch (JSONException e) {
			this.mSdkError = e;
		}
	}
	
	/**
	 * Construit une réponse d'erreur en retenant l'erreur SDK qui a été trappée.
	 * @param e : l'erreur SDK
	 */
	public JsonApiResponse(Throwable e) { 
		// Error-only response: getJson() always returns null for it.
		this.mSdkError = e;
	}
	
	/**
	 * Renvoie l'objet JSON correspondant à la réponse brute.
	 * @return l'objet JSON, ou null en cas d'erreur
	 */
	public JSONObject getJson() {
		return this.mJsonResponse;
	}
	
	@Override
	public Throwable getSdkError() {
		return mSdkError;
	}

	@Override
	public void setSdkError(Throwable sdkError) {
		this.mSdkError=sdkError;
	}
}
