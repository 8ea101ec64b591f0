package fr.evrenex.cansso.sdkandroid.ws.http;

import android.content.Context;
import android.os.AsyncTask;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.ws.bean.WsRequest;

import java.lang.ref.WeakReference;

/**
 * Runs one WsRequest in the background and hands the body or the exception to the callback.
 */
public class WsHttpTask extends AsyncTask<Void, Void, String> {
    public static final String TAG="WsHttpTask";

    private final WsRequest wsRequest;
    // Référence du callback
    private final InternalHttpClientCallback mCallback;
    /**
     * Weak so that the context can be collected while the request runs. A null from get() is
     * passed on as is.
     */
    private final WeakReference<Context> mContext;
    private Exception mException;

    public WsHttpTask(WsRequest wsRequest, Context context, InternalHttpClientCallback callback){
        this.wsRequest = wsRequest;
        mCallback=callback;
        mContext = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        SdkLogging.info(TAG, "Requête WS url=[" + wsRequest.getUrl() + "]");
        String content = null;
        try {
            content = ClientWs.requestWebService(mContext.get(), wsRequest);
            SdkLogging.debug(TAG, "Response:" + content);
        } catch (Exception e) {
            // En cas d'exception, l'exception est gardée pour le callback et la valeur de retour reste à null
            SdkLogging.error(TAG, "Erreur lors de la requête WS url=[" + wsRequest.getUrl() + "]: ", e);
            mException = e;
        }
        // Null both for a non-200 status and after an exception. Only mException tells the two
        // apart.
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        // On appelle le callback sur le thread principal avec la valeur de retour ou l'exception survenue
        mCallback.handleResult(result, mException);
    }
}
