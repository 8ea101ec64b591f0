package fr.evrenex.cansso.sdkandroid.response;

/**
 * Interfaces que toutes les réponses doivent implémenter.
 *
 */
public interface ApiResponse {
	/**
	 * Retourne la Throwable éventuelle ayant survenu lors de la
	 * constitution de la réponse (erreur de parsing, par exemple)
	 * @return La Throwable à l'origine de l'échec de création de la réponse, ou null si pas d'erreur.
	 */
	public Throwable getSdkError();
	/**
	 * Permet de déclarer une erreur survenue lors de la
	 * constitution de la réponse (erreur de parsing, par exemple)
	 * @param sdkError : la Throwable à l'origine de l'échec de création de la réponse
	 */
	public void setSdkError(Throwable sdkError);
}
