package fr.evrenex.cansso.sdkandroid.ws.http;

import android.content.Context;
import android.os.AsyncTask;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.lang.ref.WeakReference;

/**
 * Cette classe met en place les appels HTTP
 */
@Deprecated
public class HttpTask extends AsyncTask<String, Void, String> {
    public static final String TAG="HttpTask";

    // Référence du callback
    private final InternalHttpClientCallback mCallback;
    /**
     * Weak so that the context can be collected while the request runs. get() may then return
     * null, and that null is passed on.
     */
    private final WeakReference<Context> mContext;
    /**
     * Set only when the request throws. It is written in doInBackground and read in onPostExecute.
     */
    private Exception mException;

    public HttpTask(Context context, InternalHttpClientCallback callback){
        mCallback=callback;
        mContext = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects, in this order: verb, uri, payload, and the timeout in seconds as text.
        if (params.length != 4) {
            // TODO Pour être propre, on pourrait lancer une Exception Checked si le nombre d'arguments n'est pas correct
            throw new IllegalArgumentException("Le nombre d'arguments n'est pas correct. HttpTask doit être appelé avec 4 arguments.");
        }

        String verb = params[0];
        String uri = params[1];
        String payload = params[2];
        // For example, "30" gives 30000 ms. Text that is not a number throws
        // NumberFormatException, which is outside the try and is not sent to the callback.
        int timeout = Integer.parseInt(params[3]) * 1000;

        String content = null;
        try {
            content = ClientWs.requestWebService(mContext.get(), verb, uri, payload, true, timeout);
            SdkLogging.debug(TAG, "Response:" + content);
        } catch (Exception e) {
            // En cas d'exception, l'exception est gardée pour le callback et la valeur de retour reste à null
            SdkLogging.error(TAG, "Erreur lors de la requête WS url=[" + uri + "]: ", e);
            mException = e;
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        // On appelle le callback sur le thread principal avec la valeur de retour ou l'exception survenue
        mCallback.handleResult(result, mException);
    }
}
