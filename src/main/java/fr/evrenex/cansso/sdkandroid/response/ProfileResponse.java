/*
 * Pairs a string status code and message with a typed payload, and offers static helpers that turn
 * raw JSON into Profile objects. isSuccess accepts either the code "PR0" or a message starting
 * with "Info :".
 */
package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResponse<T> implements ApiResponse {

	private transient Throwable mSdkError = null;

	private String mErrorCode;
	private String mErrorMessage;
	private T mResponse;
	
	/**
	 * Crée une réponse vide.
	 */
	public ProfileResponse() {
	};

	/**
	 * Marks the response as successful without parsing anything.
	 */
	public ProfileResponse(T Response) {

		this.mErrorCode = "PR0";
		this.mErrorMessage = "Success";
		this.mResponse = Response;
	}

	/**
	 * Reads errorCode and errorMessage from the root object, both defaulting to "". If parsing
	 * throws, the error is kept in mSdkError, the payload is not stored and isSuccess returns
	 * false.
	 */
	public ProfileResponse(String jsonReponseContent,T Response) {
		try {
			JSONObject responseRoot = new JSONObject(jsonReponseContent);
			this.mErrorCode = responseRoot.optString("errorCode", "");
			this.mErrorMessage = responseRoot.optString("errorMessage", "");
			this.mResponse = Response;
		} catch (Exception ex) {
			this.setSdkError(ex);
		}
	}

	public T getResponse() {
		return this.mResponse;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Example: code "" with message "Info : done" counts as success.
	 */
	public boolean isSuccess() {
		return ("PR0".equals(mErrorCode) || (mErrorMessage != null && mErrorMessage.startsWith("Info :")));
	}

	@Override
	public Throwable getSdkError() {
		return mSdkError;
	}

	@Override
	public void setSdkError(Throwable sdkError) {
		mSdkError = sdkError;
	}
		
	/**
	 * Returns null for null input, for a missing "response" key or on a parse error, which is
	 * logged. An empty array gives an empty list, and a non-array "response" throws inside the try
	 * and yields null.
	 */
	public static List<Profile> FormatGetListProfileObject(String jsonContent) {
		if (jsonContent != null) {
			try {
				List<Profile> responses = new ArrayList<Profile>();
				JSONObject JsonData = new JSONObject(jsonContent);
				if ((JsonData.has("response")) ) {
					JSONArray ResponseArray = JsonData.getJSONArray("response");
					for (int i = 0; i < ResponseArray.length(); i++) {
						JSONObject jsonData = ResponseArray.getJSONObject(i);
						Profile profilResponse = new Profile(jsonData);
						responses.add(profilResponse);
					}
					return responses;
				}
				SdkLogging.info("PassSdkManager", "Pas de clé response dans l'objet json ["+jsonContent+"]");
			} catch (JSONException ex) {
				SdkLogging.error("PassSdkManager", "Erreur en formattant les profiles depuis la réponse ["+jsonContent+"]:", ex);
			}
		}
		return null;
	}
	public static Profile FormatProfileObject(String jsonContent){
		if(jsonContent!=null)
		{
			try {
				JSONObject jsonData = new JSONObject(jsonContent);
				// If "response" is not an object, optJSONObject gives null and the Profile
				// constructor throws. The catch of Exception logs that failure and the method
				// returns null.
				return jsonData.has("response") ? new Profile(jsonData.optJSONObject("response")) : null;
			}
			catch (Exception ex) {
				SdkLogging.error("PassSdkManager", "Erreur en formattant le profile depuis la réponse ["+jsonContent+"]:", ex);
			}
		}
		return null;
	}
}
