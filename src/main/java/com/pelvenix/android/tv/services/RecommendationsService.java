/*
 * Runs a background refresh loop that turns catalogue content into TV recommendation notifications
 * and serves blurred background images for them. A worker HandlerThread handles message 0 by
 * authenticating, finding the on-demand page link in the returned menu tree, and loading that
 * page. It then picks up to five items from one section, posts a notification for each item with
 * an image, and re-queues itself every two hours. Each card's image is blurred and written to the
 * cache directory, where the nested content provider serves it for the card's background URI. Ids
 * posted in one refresh are cancelled when the next page result arrives.
 */
package com.pelvenix.android.tv.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.app.recommendation.ContentRecommendation;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.TvSplashActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AppLink;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.AuthInfo;
import unnamed.ContentItem;
import unnamed.ContentSection;
import unnamed.CoverPage;
import rx.functions.Func1;
import rx.Observable;
import unnamed.OmnitureTracker;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import com.squareup.picasso.Picasso;
import unnamed.RxUtils;
import rx.Subscriber;
import rx.Subscription;

public class RecommendationsService extends Service {

    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, so two hours pass between refreshes.
     */
    private static final int REFRESH_DELAY_MS = 1000 * 60 * 60 * 2;
    /**
     * Upper bound on cards per refresh; fewer are posted when the chosen section holds fewer items
     * or the 20 picks run out.
     */
    private static final int CARDS_COUNT = 5;

    /**
     * Starts the service only below Android O (API 26); on newer versions this call does nothing.
     */
    public static void start(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, RecommendationsService.class);
            context.startService(intent);
        }
    }

    private final String threadName = "RecommendationsServices";
    private final String providerAuthority = "com.pelvenix.android.canal.provider.recommendations";
    /**
     * Each card's background URI is this prefix plus the content id, and openFile reads that id
     * back as the last path segment.
     */
    private final String contentUriPrefix = "content://" + providerAuthority + "/";
    /**
     * Bound to the worker thread's looper in onCreate, so RefreshCallback runs off the main
     * thread.
     */
    private Handler handler;

    NotificationManager notificationManager;
    /**
     * One builder is shared by all cards; each card overwrites the fields set below, so any field
     * not set again would carry over from the previous card.
     */
    ContentRecommendation.Builder recommendationBuilder;
    int accentColor;
    /**
     * Kept in fields so the subscribers' own completion handlers and onDestroy can unsubscribe
     * them.
     */
    Subscription authSubscription;
    Subscription pageSubscription;

    /**
     * Ids posted since the last page result; they are cancelled and the list cleared when the next
     * page result arrives.
     */
    ArrayList<Integer> notificationIds = new ArrayList<>();
    /**
     * Last notification id used; the next id is derived from it before each card.
     */
    int notificationIdCounter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread worker = new HandlerThread(threadName);
        worker.start();
        // RefreshCallback handles the messages on this worker looper, and onDestroy quits the
        // looper to end the thread.
        handler = new Handler(worker.getLooper(), new RefreshCallback());

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        recommendationBuilder = new ContentRecommendation.Builder().setBadgeIcon(R.drawable.ic_canal_white_24dp);
        accentColor = ContextCompat.getColor(this, R.color.colorAccent);

        // The pass SDK is initialised when it has no configuration yet, before the first refresh
        // message is queued.
        if (PassManager.getPassSdkConfig() == null)
            PassAuth.initSdk(this);
        // Message 0 is the only case RefreshCallback acts on; sending it now starts the first
        // refresh immediately.
        handler.sendEmptyMessage(0);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: no binding interface is offered.
        return null;
    }

    @Override
    public void onDestroy() {
        RxUtils.unsubscribeQuietly(authSubscription);
        RxUtils.unsubscribeQuietly(pageSubscription);
        // Drops the queued next refresh, then stops the worker thread's looper.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        super.onDestroy();
    }

    final class RefreshCallback implements Handler.Callback {

        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    String authorizationHeader = PassUrlBuilder.buildUrl(RecommendationsService.this);
                    Observable<AuthInfo> observableAuth = ApiServices.getCanalService(RecommendationsService.this).getAuthenticate(authorizationHeader)
                            .map(new Func1<AuthInfo, AuthInfo>() {
                                @Override
                                public AuthInfo call(AuthInfo authInfo) {
                                    // If requireToken throws inside map, RxJava routes the
                                    // exception to onError, so onNext never sees that AuthInfo.
                                    authInfo.requireToken();
                                    return authInfo;
                                }
                            });
                    authSubscription = observableAuth.subscribe(new Subscriber<AuthInfo>() {
                        @Override
                        public final void onCompleted() {
                            RxUtils.unsubscribeQuietly(authSubscription);
                        }

                        @Override
                        public final void onError(Throwable error) {
                            RxUtils.unsubscribeQuietly(authSubscription);
                        }

                        @Override
                        public final void onNext(AuthInfo authInfo) {
                            AppLink appLinkAvod = null;
                            // No break: the last menu entry named "A La Demande" (any case) wins,
                            // so with matches at positions 1 and 3 the link from 3 is used.
                            for (int i = 0; i < authInfo.countArborescence(); i++) {
                                appLinkAvod = (authInfo.arborescence.get(i).displayName.equalsIgnoreCase("A La Demande")) ? authInfo.arborescence.get(i).onClick : appLinkAvod;
                            }

                            // Without that entry no page is fetched, so cards from the previous
                            // refresh stay posted.
                            if (appLinkAvod != null) {
                                Observable<CoverPage> observablePage = ApiServices.getCanalService(RecommendationsService.this).getPageStrates(appLinkAvod.urlPage);
                                pageSubscription = observablePage.subscribe(new Subscriber<CoverPage>() {
                                    @Override
                                    public final void onCompleted() {
                                        RxUtils.unsubscribeQuietly(pageSubscription);
                                    }

                                    @Override
                                    public final void onError(Throwable error) {
                                        RxUtils.unsubscribeQuietly(pageSubscription);
                                    }

                                    @Override
                                    public final void onNext(CoverPage coverPage) {
                                        ContentSection selection = null;
                                        ContentSection temp = null;
                                        // The first section titled "Sélection" (any case) is taken
                                        // at once; otherwise the first non-empty section whose
                                        // first item has a title is kept as a fallback, because
                                        // selection is only assigned while still null.
                                        for (int i = 0; i < coverPage.strates.size(); i++) {
                                            temp = coverPage.strates.get(i);
                                            if (temp.title.equalsIgnoreCase("S\u00e9lection")) {
                                                selection = temp;
                                                break;
                                            } else if (selection == null && !temp.contents.isEmpty() && temp.contents.get(0).title != null) {
                                                selection = temp;
                                            }
                                        }

                                        // Cancel previous notifications
                                        for (Integer index : notificationIds) {
                                            notificationManager.cancel(index);
                                        }
                                        notificationIds.clear();

                                        // We notify the user of the first two items, then random ones, up to five
                                        if (selection != null && selection.contents.size() > 0) {
                                            ArrayList<Integer> displayedItems = new ArrayList<>();
                                            Random random = new Random();
                                            int displayedItemsCount = 0;
                                            // Stops once min(5, size) distinct items are picked or
                                            // after 20 picks; for a section of 3 items the target
                                            // is 3, and repeated random hits can use up all 20
                                            // tries before that.
                                            while (displayedItems.size() < Math.min(CARDS_COUNT, selection.contents.size()) && displayedItemsCount < 20) {

                                                // Picks 0 and 1 come first and later picks are
                                                // random indexes among the first 20 of the strate;
                                                // displayedItemsCount grows with every pick.
                                                int randomItem = (displayedItemsCount < 2) ? displayedItemsCount : random.nextInt(Math.min(20, selection.contents.size()));
                                                displayedItemsCount++;
                                                // Repeats and items whose stored long preference
                                                // under their content id is non-zero are skipped,
                                                // but they still use up a pick.
                                                if (!displayedItems.contains(randomItem) && AppPreferences.getLongPreference(RecommendationsService.this, selection.contents.get(randomItem).contentId) == 0) {

                                                    // Added before the image check, so an item without
                                                    // an image URL counts toward the target without
                                                    // producing a card.
                                                    displayedItems.add(randomItem);

                                                    ContentItem contentItem = selection.contents.get(randomItem);

                                                    // For each item with an image URL the id counter
                                                    // advances first: at 1000 it becomes 1001, and the
                                                    // next call resets it to 1, so ids run from 1 to
                                                    // 1001.
                                                    if (!TextUtils.isEmpty(selection.contents.get(randomItem).imageUrl)) {

                                                        // Next notification id, wrapping after 1000
                                                        if (notificationIdCounter > 1000)
                                                            notificationIdCounter = 1;
                                                        else
                                                            notificationIdCounter++;

                                                        if (contentItem.imageUrl != null) {
                                                            try {
                                                                // Picasso get() loads the bitmap synchronously and
                                                                // blocks the calling thread until the image arrives
                                                                // or fails.
                                                                Bitmap imageBg = Picasso.with(RecommendationsService.this).load(contentItem.getImageUrl(RecommendationsService.this, false)).get();

                                                                // setIdTag uses the content id, and the intent opens
                                                                // the splash activity with this item; request code 0
                                                                // and null options are passed through.
                                                                recommendationBuilder.setIdTag(contentItem.contentId)
                                                                        .setTitle(contentItem.title)
                                                                        .setText(contentItem.subtitle)
                                                                        .setContentIntentData(
                                                                                ContentRecommendation.INTENT_TYPE_ACTIVITY,
                                                                                TvSplashActivity.createIntentWithItem(RecommendationsService.this, contentItem, contentItem.contentId),
                                                                                0,
                                                                                null)
                                                                        .setContentImage(imageBg)
                                                                        .setColor(accentColor)
                                                                        .setBackgroundImageUri(contentUriPrefix + contentItem.contentId);


                                                                Notification notification = recommendationBuilder.build().getNotificationObject(getApplicationContext());
                                                                // Posting under the counter id and recording it
                                                                // below lets the next page result cancel this card.
                                                                notificationManager.notify(notificationIdCounter, notification);

                                                                // Save NotificationId for future removal
                                                                notificationIds.add(notificationIdCounter);

                                                                // Save a blured copy to File System to future fetching by the content provider
                                                                File file = getTempImageFile(getApplicationContext(), contentItem.contentId);
                                                                Bitmap blurredBitmap = null;
                                                                if (imageBg == null)
                                                                    blurredBitmap = null;
                                                                else {
                                                                    blurredBitmap = Bitmap.createBitmap(imageBg);
                                                                    // RenderScript wraps the image as input and
                                                                    // blurredBitmap as output, runs the intrinsic
                                                                    // Gaussian blur at radius 2 over 4-channel 8-bit
                                                                    // pixels, copies the result back into blurredBitmap
                                                                    // and then frees the context.
                                                                    RenderScript rs = RenderScript.create(RecommendationsService.this);
                                                                    Allocation input = Allocation.createFromBitmap(rs, imageBg);
                                                                    Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
                                                                    ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                                                                    blur.setRadius(2.0f);
                                                                    blur.setInput(input);
                                                                    blur.forEach(output);
                                                                    output.copyTo(blurredBitmap);
                                                                    rs.destroy();
                                                                }

                                                                // createNewFile leaves an existing file in place,
                                                                // and the stream truncates it, so a repeated content
                                                                // id replaces its earlier image.
                                                                file.createNewFile();
                                                                FileOutputStream out = new FileOutputStream(file);
                                                                try {
                                                                    // Compressed as WEBP at quality 100; openFile
                                                                    // returns the written bytes unchanged.
                                                                    blurredBitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                                                                    out.flush();
                                                                } finally {
                                                                    // Closing in finally releases the stream even when
                                                                    // compress or flush throws.
                                                                    out.close();
                                                                }
                                                            } catch (IOException ioException) {
                                                                // Failures are ignored, the item is simply skipped
                                                            } catch (Throwable throwable) {
                                                                // Failures are ignored, the item is simply skipped
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Tracks the page for every page result, whether or not
                                        // any card was posted.
                                        OmnitureTracker.trackPage(RecommendationsService.this.getApplicationContext(), coverPage, null);
                                    }
                                });
                            }
                        }
                    });
                    // Queued right after subscribing and independent of the requests' outcome, so
                    // refreshes keep repeating every two hours until onDestroy removes them.
                    handler.sendEmptyMessageDelayed(0, REFRESH_DELAY_MS);
                    break;
                default:
            }
            // Returning false lets Handler also run its own handleMessage, which this Handler does
            // not override.
            return false;
        }
    }

    /**
     * Shared by the writer and the provider so both resolve the same cache file; content id 42
     * gives tmp42.png in the cache directory.
     */
    static File getTempImageFile(Context context, String contentId) {
        return new File(context.getCacheDir(), "tmp" + contentId + ".png");
    }

    /**
     * Only openFile serves data; the other operations return 0 or null, so the provider offers
     * reads of the cached images and nothing else.
     */
    public static class RecommendationBackgroundContentProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start; there is nothing to set up.
            return true;
        }

        @Override
        public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(@NonNull Uri uri) {
            return null;
        }

        @Override
        public Uri insert(@NonNull Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
            // The id is the last path segment of a URI built from contentUriPrefix plus the
            // content id.
            String contentId = uri.getLastPathSegment();
            File f = getTempImageFile(getContext(), contentId);
            String canonicalPath;
            String cacheDirPath;
            try {
                // Canonical paths resolve ".." segments and links, so the check below compares
                // real locations.
                canonicalPath = f.getCanonicalPath();
                cacheDirPath = getContext().getCacheDir().getCanonicalPath();
            } catch (IOException ioException) {
                throw new FileNotFoundException(uri.toString());
            }
            // Only a file whose real parent is the cache directory itself is opened; an id
            // resolving anywhere else, or a path that cannot be resolved, ends in
            // FileNotFoundException.
            if (!cacheDirPath.equals(new File(canonicalPath).getParent())) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opened read-only; if the file does not exist, open throws FileNotFoundException to
            // the caller.
            ParcelFileDescriptor parcelFile = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            return parcelFile;
        }
    }
}
