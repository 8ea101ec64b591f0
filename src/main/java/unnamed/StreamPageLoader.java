/*
 * Fills URL placeholders in programme page addresses and finds the programme that follows a given
 * one on such a page. expandUrlPlaceholders substitutes one kind of placeholder, using values from
 * ApiConfigLoader for ECK and operator. loadNextItem fetches the page through ApiServices on a new
 * thread, scans its episode list on the main thread and answers through Callback. The static
 * pageSubscription holds the most recent fetch.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loader de page programme avec résolution des placeholders d'URL.
 */
public final class StreamPageLoader {

    public interface Callback {
        void onFound(DetailPage page, Program program);
        void onNotFound();
    }

    /**
     * Only the latest subscription is kept. The handlers below release the subscription they were
     * created with, not this field.
     */
    public static Subscription pageSubscription;

    /**
     * Remplace le premier placeholder trouvé dans l'URL de la page ({ECK}, {operator} ou {FORMAT})
     * par sa valeur. Utilise ApiConfigLoader pour l'ECK et l'opérateur.
     */
    public static String expandUrlPlaceholders(Context context, String pageUrl) {
        // A null or empty URL comes back as an empty string, never null.
        if (!TextUtils.isEmpty(pageUrl)) {
            // The else-if chain fills only the first kind found, in the order ECK, encoded ECK,
            // operator, encoded operator, format, and String.replace changes every occurrence of
            // that kind. A URL holding both {ECK} and pfv={FORMAT} therefore keeps its pfv
            // placeholder.
            if (pageUrl.contains("{ECK}")) {
                pageUrl = pageUrl.replace("{ECK}", ApiConfigLoader.getState(context).player.getEckOrOperatorHapi());
            } else if (pageUrl.contains("eck=%7BECK%7D")) {
                // The percent-encoded forms are matched together with their query key, so a bare
                // %7BECK%7D that does not follow eck= is left unchanged.
                pageUrl = pageUrl.replace("eck=%7BECK%7D", "eck=" + ApiConfigLoader.getState(context).player.getEckOrOperatorHapi());
            } else if (pageUrl.contains("operator={operator}")) {
                pageUrl = pageUrl.replace("operator={operator}", "operator=" + ApiConfigLoader.getState(context).player.getOperatorHapiOrEck());
            } else if (pageUrl.contains("operator=%7Boperator%7D")) {
                pageUrl = pageUrl.replace("operator=%7Boperator%7D", "operator=" + ApiConfigLoader.getState(context).player.getOperatorHapiOrEck());
            } else if (pageUrl.contains("pfv={FORMAT}")) {
                pageUrl = pageUrl.replace("pfv={FORMAT}", "pfv=hls");
            } else if (pageUrl.contains("pfv=%7BFORMAT%7D")) {
                pageUrl = pageUrl.replace("pfv=%7BFORMAT%7D", "pfv=hls");
            }
        } else {
            pageUrl = "";
        }
        return pageUrl;
    }

    /**
     * Charge la page et trouve le programme qui suit celui identifié par currentProgrammeId.
     * Appelle callback.onFound(page, nextProgram) ou callback.onNotFound().
     */
    public static void loadNextItem(Context context, String pageUrl, final String currentProgrammeId,
                                    @NonNull final Callback callback) {
        // The request runs on a new thread and results arrive on the Android main thread, so
        // Callback methods run on the main thread.
        Observable<DetailPage> observable = ApiServices.getCanalService(context)
                .getPageDetail(pageUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        // Each call overwrites the field; earlier subscriptions are not unsubscribed here and
        // still deliver to their own callbacks.
        pageSubscription = observable.subscribe(new Subscriber<DetailPage>() {
            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(this);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(this);
                // A failed request also reports onNotFound, so the caller gets the same answer
                // whether the fetch fails or no next programme exists.
                callback.onNotFound();
            }

            @Override
            public void onNext(DetailPage detailPage) {
                // Returns the first programme after the first one whose contentId equals
                // currentProgrammeId. With ids A, B, C, current B gives C, while current C or an
                // unknown id gives onNotFound; programmes repeating the current id are skipped.
                ArrayList<Program> programmes = detailPage.getEpisodeList();
                if (programmes != null) {
                    boolean foundCurrent = false;
                    for (Program programme : programmes) {
                        if (currentProgrammeId.equals(programme.contentId)) {
                            foundCurrent = true;
                        } else if (foundCurrent) {
                            callback.onFound(detailPage, programme);
                            return;
                        }
                    }
                }
                // Also reached when the episode list is null.
                callback.onNotFound();
            }
        });
    }
}
