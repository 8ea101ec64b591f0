/*
 * HTTP verbs for a WsRequest; ClientWs sends name() as the request method.
 */
package fr.evrenex.cansso.sdkandroid.ws.bean;

public enum HttpMethod {
    GET,
    POST
}
