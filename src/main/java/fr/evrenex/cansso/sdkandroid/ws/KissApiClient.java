/*
 * Fetches the user's subscriptions. It builds a GET WsRequest to an environment-specific URL with
 * the pass token in a PASSTOKEN header and the SDK's configured timeout, runs it through a
 * WsHttpTask, and delivers the result to the callback as a JsonApiResponse.
 */
package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.ws.bean.HttpMethod;
import fr.evrenex.cansso.sdkandroid.ws.bean.WsRequest;
import fr.evrenex.cansso.sdkandroid.ws.http.InternalHttpClientCallback;
import fr.evrenex.cansso.sdkandroid.ws.http.WsHttpTask;

public class KissApiClient {

    public static final String TAG = "KissApiClient";

    public static void subscriptions(final Context context, final PassSdkConfig passSdkConfig, final String passToken, final PassCallbackInterface.PassCallBackSubscriptions callback) {
        final String url = SdkUtils.getEnvRelatedResStr(context, "passSdk.kiss.api.subscriptions.%ENV%");

        // création de la requête
        final WsRequest request = new WsRequest().withUrl(url)
                .withHttpMethod(HttpMethod.GET)
                .withHeader("PASSTOKEN", passToken)
                .withTimeoutInSeconds(SdkUtils.getIntTimeoutInSeconds(context));

        // The callback gets a response parsed from the body when one arrives; otherwise it gets a
        // JsonApiResponse wrapping the exception, after the error is logged.
        new WsHttpTask(request, context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String response, final Exception e) {
                if (response != null) {
                    final JsonApiResponse passApiResponse = new JsonApiResponse(response);
                    callback.callback(passApiResponse);
                } else {
                    SdkLogging.error(TAG, "Exception lors de l'appel à Kiss.subscriptions: ", e);
                    callback.callback(new JsonApiResponse(e));
                }
            }
        }).execute();
    }
}
