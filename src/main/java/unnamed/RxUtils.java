package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Subscription;

/**
 * Rx subscription utils
 */
public final class RxUtils {

    /**
     * Unsubscribe the subscription subscriber if it's non-null and not unsubscribed already
     */
    public static void unsubscribeQuietly(final Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns the error message, read from the error body for HTTP errors
     */
    public static String getErrorMessage(final Throwable throwable) {
        //cas de base
        String errorMessage = throwable.getMessage();

        //cas quand http exception
        if (throwable instanceof HttpException) {
            final Response httpResponse = ((HttpException) throwable).response();
            if (httpResponse != null) {
                final ResponseBody errorBody = httpResponse.errorBody();
                if (errorBody != null) {
                    try {
                        final String errorBodyString = errorBody.string();
                        final ErrorInfo errorInfo = new Gson().fromJson(errorBodyString, ErrorInfo.class);
                        if (errorInfo != null) {
                            errorMessage = errorInfo.text;
                        }
                    } catch (IOException e) {
                        // fall back to the exception message
                    } catch (JsonParseException e) {
                        // fall back to the exception message
                    }
                }
            }
        }

        return errorMessage;
    }
}
