package fr.evrenex.cansso.sdkandroid.ws.http;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.util.ConnectionUtils;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.ws.bean.HttpParameters;
import fr.evrenex.cansso.sdkandroid.ws.bean.WsRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Scanner;

/**
 * Blocking HTTP helpers that return the response body as text. The tasks call them from
 * doInBackground.
 */
public class ClientWs {

    /**
     * @return the response body, or null if the HTTP status is not 200
     */
    public static String requestWebService(Context context, String httpVerb, String uri, String parameters, boolean useUnsecuredConnectionIfNeeded, int timeoutInMilliSecondes) throws IOException {
        return requestWebService(context, httpVerb, uri, parameters, null, useUnsecuredConnectionIfNeeded, timeoutInMilliSecondes);
    }

    /**
     * On an EOFException the request is retried once when useUnsecuredConnectionIfNeeded is set.
     *
     * @return the response body, or null if the HTTP status is not 200
     */
    public static String requestWebService(Context context, String httpVerb, String uri, String parameters, Map<String, String> headerParameters, boolean useUnsecuredConnectionIfNeeded, int timeoutInMilliSecondes) throws IOException {
        // Declared outside the try so that finally can disconnect it on every path, including when
        // a later step throws.
        HttpURLConnection connection = null;
        try {
            connection = ConnectionUtils.getConnection(context, uri);
            connection.setRequestMethod(httpVerb);
            connection.setConnectTimeout(timeoutInMilliSecondes);
            connection.setReadTimeout(timeoutInMilliSecondes);

            if (headerParameters != null) {
                for (Map.Entry<String, String> headerParam : headerParameters.entrySet()) {
                    connection.setRequestProperty(headerParam.getKey(), headerParam.getValue());
                }
            }
            // A null or empty string sends no body at all.
            if (parameters != null && !parameters.isEmpty()) {
                connection.setDoOutput(true);
                // The streaming length is in bytes, not characters
                connection.setFixedLengthStreamingMode(parameters.getBytes("UTF-8").length);
                OutputStream output = new BufferedOutputStream(connection.getOutputStream());
                OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8");
                writer.write(parameters);
                writer.flush();
                // Closing the writer also closes the connection's output stream. This completes
                // the fixed-length body before the status is read.
                writer.close();
            }

            // Sends the request if it is not sent yet, then waits for the status line.
            int status = connection.getResponseCode();
            // Any other status, including other 2xx codes, returns null without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                SdkLogging.debug("PassApiClient", "http error statusCode:" + status);
                return null;
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String response = getResponseText(in);
            in.close();
            return response;
        } catch (EOFException e) {
            if (useUnsecuredConnectionIfNeeded) {
                // Passes false, so at most one retry happens, and it carries the same custom
                // headers.
                return requestWebService(context, httpVerb, uri, parameters, headerParameters, false, timeoutInMilliSecondes);
            } else {
                throw e;
            }
        } catch (SocketTimeoutException e) {
            SdkLogging.warn("PassApiClient", "Pas de connexion internet : ", e);
            // Rethrown after logging, so callers still get the timeout.
            throw e;
        } finally {
            if (connection != null) {
                // The retry opens and disconnects its own connection. This only releases the first
                // one.
                connection.disconnect();
            }
        }
    }

    /**
     * @return the response body, or null if the HTTP status is not 200
     */
    public static String requestWebService(Context context, WsRequest wsRequest) throws IOException {
        HttpParameters parameters = wsRequest.getParameters();
        // Always passes true, so an EOFException gets one retry.
        return requestWebService(context, wsRequest.getHttpMethod().name(), wsRequest.getUrl(),
                parameters != null ? parameters.toRequestParams() : null, wsRequest.getHeadersParams(),
                true, wsRequest.getTimeoutInMilliseconds());
    }

    private static String getResponseText(InputStream inStream) {
        // "\\A" matches only the start of input, so next() returns the whole stream
        Scanner reader = new Scanner(inStream);
        // An empty body returns an empty string.
        reader.useDelimiter("\\A");
        String responseBody = reader.hasNext() ? reader.next() : "";
        reader.close();
        return responseBody;
    }

}
