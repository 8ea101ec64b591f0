package com.pelvenix.android.canal.perso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.ApiServices;
import unnamed.ContentItem3;
import unnamed.PersonalContainer;

/**
 * The user's personal data on contents: watch progress, resume position, and for shows and seasons
 * the last-watched episode (selectedEpisode). A detail page's perso URL is fetched, its answer is
 * kept in the Realm store ("Perso" table) under the page's key, and the receivers registered through
 * requestPerso hear of it. The store is open between open(context) and close(context).
 */
public final class PersoService {

    private static final String TAG = "PersoService";
    static final String ACTION_PERSO_CHANGED = "com.pelvenix.android.canal.perso.PERSO_CHANGED";
    static final String EXTRA_PERSO = "extra_perso";

    private static Realm realm;

    private PersoService() {
    }

    /**
     * Told of each perso fetched while it is registered, with the fetched (unmanaged) data.
     */
    public abstract static class PersoReceiver extends BroadcastReceiver {

        public abstract void onPersoChanged(ContentItem3 updatedTile);

        @Override
        public final void onReceive(Context context, Intent intent) {
            onPersoChanged((ContentItem3) intent.getParcelableExtra(EXTRA_PERSO));
        }
    }

    /** Opens the perso store (home screen created). */
    public static void open(Context context) {
        if (realm == null) {
            Realm.init(context.getApplicationContext());
            realm = Realm.getDefaultInstance();
        }
    }

    /** Closes it (home screen destroyed). */
    public static void close(Context context) {
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    /**
     * Registers receiver (once) and fetches the perso at url; the answer is stored under key and
     * then broadcast. An empty url (a page without perso) fetches nothing.
     */
    public static void requestPerso(Context context, String url, final String key, PersoReceiver receiver) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        broadcastManager.unregisterReceiver(receiver);
        broadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_PERSO_CHANGED));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ApiServices.getCanalService(context).getPerso(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PersonalContainer>() {
                    @Override
                    public void onNext(PersonalContainer container) {
                        if (container == null || container.personalData == null) {
                            return;
                        }
                        ContentItem3 perso = container.personalData;
                        perso.setContentID(key);
                        store(perso);
                        Intent intent = new Intent(ACTION_PERSO_CHANGED);
                        intent.putExtra(EXTRA_PERSO, perso);
                        broadcastManager.sendBroadcast(intent);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "perso request failed: " + e);
                    }
                });
    }

    public static void unregisterReceiver(Context context, PersoReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Replaces what is stored for the perso's content and for each of its episodes by the perso
     * (with its episodes and selected episode).
     */
    private static void store(ContentItem3 perso) {
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        delete(perso.getContentID());
        if (perso.getEpisodes() != null) {
            for (ContentItem3 episode : perso.getEpisodes()) {
                delete(episode.getContentID());
            }
        }
        realm.copyToRealm(perso);
        realm.commitTransaction();
    }

    private static void delete(String contentId) {
        realm.where(ContentItem3.class).equalTo("contentID", contentId).findAll().deleteAllFromRealm();
    }

    /** The stored perso of a content (also an episode of a stored season), or null. */
    public static ContentItem3 getUserContent(String contentId) {
        if (realm == null) {
            return null;
        }
        return realm.where(ContentItem3.class).equalTo("contentID", contentId).findFirst();
    }

    /** Where to resume a content, 0 when nothing is stored for it. */
    public static long getResumePosition(String contentId) {
        ContentItem3 perso = getUserContent(contentId);
        return perso != null ? perso.getPlaybackPosition() : 0;
    }

    /** The season of a show's last-watched episode (as the newest stored perso of the show tells), or null. */
    public static String getLastWatchedKey(String showKey) {
        ContentItem3 perso = newest("selectedEpisode.showID", showKey);
        return perso != null ? perso.getSelectedEpisode().getSeasonId() : null;
    }

    /** The last-watched episode of a season, or null. */
    public static String getEpisodeKey(String seasonKey) {
        ContentItem3 perso = newest("selectedEpisode.seasonID", seasonKey);
        return perso != null ? perso.getSelectedEpisode().getEpisodeId() : null;
    }

    private static ContentItem3 newest(String field, String value) {
        if (realm == null || TextUtils.isEmpty(value)) {
            return null;
        }
        RealmResults<ContentItem3> found = realm.where(ContentItem3.class).equalTo(field, value).findAll();
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Forgets all personal data (logout). */
    public static void clearData() {
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }
}
