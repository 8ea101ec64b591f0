/*
 * Contract for a request body: the serialized payload and its Content-Type value.
 */
package fr.evrenex.cansso.sdkandroid.ws.bean;

public interface HttpParameters {

    String toRequestParams();

    String getContentType();

}
