/*
 * Fluent description of one web-service call: verb, URL, optional body, headers and timeout. Each
 * with method returns this so calls chain, and ClientWs.requestWebService reads the getters to
 * open, configure and send the connection.
 */
package fr.evrenex.cansso.sdkandroid.ws.bean;

import java.util.HashMap;
import java.util.Map;

public class WsRequest {

    private HttpMethod httpMethod;
    private String url;
    private HttpParameters parameters;
    /**
     * Created up front so withHeader never needs a null check; a repeated header key overwrites
     * the earlier value.
     */
    private Map<String, String> headersParams = new HashMap<>();
    /**
     * Stays 0 until withTimeoutInSeconds is called, and HttpURLConnection treats a 0 timeout as no
     * timeout.
     */
    private int timeoutInMilliseconds;

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public WsRequest withHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public WsRequest withUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpParameters getParameters() {
        return parameters;
    }

    public WsRequest withParameters(HttpParameters parameters) {
        this.parameters = parameters;
        return this;
    }

    /**
     * Returns the live map rather than a copy, so changes by the caller alter this request's
     * headers.
     */
    public Map<String, String> getHeadersParams() {
        return headersParams;
    }

    public WsRequest withHeader(String key, String value) {
        headersParams.put(key, value);
        return this;
    }

    public int getTimeoutInMilliseconds() {
        return timeoutInMilliseconds;
    }

    /**
     * Converts seconds to milliseconds: 30 becomes 30000.
     */
    public WsRequest withTimeoutInSeconds(int timeoutInSeconds) {
        this.timeoutInMilliseconds = timeoutInSeconds * 1000;
        return this;
    }

    @Override
    public String toString() {
        // Used for logging; an unset method or URL prints as "null", and body and headers appear
        // only when present.
        StringBuilder msg = new StringBuilder();
        msg.append("WsRequest ").append(httpMethod)
                .append(" on [").append(url).append("]");
        if (parameters != null) {
            msg.append(" with parameters ").append(parameters);
        }
        if (!headersParams.isEmpty()) {
            msg.append(" with headers ").append(headersParams);
        }
        return msg.toString();
    }
}
