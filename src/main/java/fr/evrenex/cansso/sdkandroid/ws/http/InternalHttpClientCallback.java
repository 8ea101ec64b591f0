package fr.evrenex.cansso.sdkandroid.ws.http;

/**
 * Receives the outcome of HttpTask or WsHttpTask from onPostExecute.
 */
public interface InternalHttpClientCallback {

    /**
     * Méthode de callback
     *
     * @param result    résultat de la requête WS, null s'il y a une erreur
     * @param exception exception survenue en cas d'erreur, null s'il n'y a pas d'erreur
     */
    void handleResult(String result, Exception exception);
}
