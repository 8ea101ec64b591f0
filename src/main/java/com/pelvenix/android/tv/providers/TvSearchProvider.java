/*
 * Serves TV global search suggestions and their card images through a content provider. query
 * builds a search URL from the session token and the start config and subscribes to the search
 * service. Each emitted page adds one row per item to a shared MatrixCursor, which query returns;
 * queries for the same key within five seconds reuse that cursor. Each row's image column points
 * back at this provider, so openFile takes the http or https URL after the prefix and starts a
 * thread that loads it, re-encodes it as WebP and writes it into a pipe whose read end is
 * returned.
 */
package com.pelvenix.android.tv.providers;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import unnamed.ApiServices;
import unnamed.StartConfig;
import unnamed.ConfigHolder;
import unnamed.ContentItem;
import unnamed.GsonHolder;
import unnamed.ListPage;
import unnamed.OmnitureTracker;
import unnamed.PassUrlBuilder;
import unnamed.PlayerAnalytics;
import unnamed.RxUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TvSearchProvider extends ContentProvider {

    /**
     * The order here must match the eight values in each addRow array: ID, image, title, duration,
     * content type, intent action, intent data, production year.
     */
    private final String[] columns = {
            // cursor ID
            BaseColumns._ID,
            // The image URI of the result card
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            // The main line of text that will be presented to the user
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_DURATION,
            // Content type of the result
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            // To set the action when result clicked
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            // To set the data to use when result clicked
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,

            "suggest_production_year",
    };

    /**
     * Milliseconds when resultCursor was last replaced; starting at 0 means the first query always
     * gets a new cursor, since currentTime - 0 is far above 5000.
     */
    private long lastQueryTime = 0;
    /**
     * The key whose rows resultCursor holds; another key starts a new cursor.
     */
    private String lastQueryKey;
    /**
     * Shared across queries and filled from the subscriber's onNext; it stays null until the first
     * suggestion query.
     */
    MatrixCursor resultCursor;
    /**
     * The search in flight; it is unsubscribed before a new search starts and again on completion
     * or error.
     */
    Subscription searchSubscription;

    /**
     * No setup is needed, and returning true reports the provider as loaded.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only a URI that contains the provider prefix followed by an http or https URL gets a pipe;
     * any other URI returns null. The read end goes back at once while the writer thread fills the
     * write end, so readers wait on the pipe until the image arrives.
     */
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        ParcelFileDescriptor data = null;
        if (uri.toString().contains("content://com.pelvenix.android.canal.providers.tv.search/")
                && isRemoteImageUrl(uri.toString().replace("content://com.pelvenix.android.canal.providers.tv.search/", ""))) {
            try {
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                data = pipe[0];
                // The full URI is passed because the writer strips the prefix itself;
                // AutoCloseOutputStream makes closing the stream also close the write descriptor.
                new WebpPipeWriter(uri.toString(), new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])).start();
            } catch (IOException e) {
                // A pipe that cannot be created is reported as FileNotFoundException, the only
                // checked exception openFile declares.
                throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
            }
        }

        return data;
    }

    private static boolean isRemoteImageUrl(String imageUrl) {
        String scheme = Uri.parse(imageUrl).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        // Only suggestion URIs with at least one selection argument are handled; selectionArgs[0]
        // is the search text, and anything else returns null.
        if (uri.toString().contains(SearchManager.SUGGEST_URI_PATH_QUERY) &&
                selectionArgs != null && selectionArgs.length > 0) {
            try {
                // Example: key "abc" at 1000 ms and again at 4000 ms differ by 3000, so the second
                // query adds rows to the same cursor; "abd" at 4000 ms starts a fresh one.
                long currentTime = System.currentTimeMillis();
                // A new cursor with initial capacity 10 is made for another key, or when more than
                // 5000 ms have passed since the last one; queries for the same key inside that
                // window add rows to the same cursor.
                if (currentTime - lastQueryTime > 5000 || !selectionArgs[0].equals(lastQueryKey)) {
                    resultCursor = new MatrixCursor(columns, 10);
                    lastQueryTime = currentTime;
                    lastQueryKey = selectionArgs[0];
                }

                // TV apps : cmsClientToken and url
                String searchKey = selectionArgs[0];
                final String cmsClientToken = PassUrlBuilder.getSessionId(getContext());
                StartConfig appConfig = ConfigHolder.getConfig(getContext());

                // Without a config or a session token no search starts, but the current cursor is
                // still returned below.
                if (appConfig != null && !TextUtils.isEmpty(cmsClientToken)) {
                    String serviceUrl = appConfig.urls.search;

                    // encode search key
                    try {
                        // Encoding keeps spaces and reserved characters valid inside the URL, e.g.
                        // "le film" becomes "le+film"; if encoding throws, the raw key is used.
                        searchKey = URLEncoder.encode(searchKey, "UTF-8");
                    } catch (Exception ignored) {
                    }

                    // The config URL carries the literal placeholders {cmsToken} and {searchkey},
                    // replaced here with the token and the encoded key.
                    serviceUrl = serviceUrl.replace("{cmsToken}", cmsClientToken);
                    serviceUrl = serviceUrl.replace("{searchkey}", searchKey);

                    // search request
                    RxUtils.unsubscribeQuietly(searchSubscription);
                    // The previous search is cancelled first, so only the latest one adds rows;
                    // rows reach the cursor only when onNext runs.
                    searchSubscription = ApiServices.getCanalService(getContext()).getContents(serviceUrl).subscribe(new Subscriber<ListPage>() {
                                                   @Override
                                                   public void onNext(ListPage listPage) {
                                                       Gson gson = GsonHolder.getGson(getContext());

                                                       // The counter restarts at 0 for every page, so _ID
                                                       // is a position within the page, and pages added to
                                                       // a reused cursor repeat IDs.
                                                       int i = 0;
                                                       // The image URL gets the provider prefix so the
                                                       // image is fetched through openFile, and the intent
                                                       // data carries the whole item as JSON.
                                                       for (ContentItem contentItem : listPage.contents) {
                                                           // ID, image, title, duration, content type, intent action, intent data, production year
                                                           resultCursor.addRow(new Object[]{
                                                                   i,
                                                                   "content://com.pelvenix.android.canal.providers.tv.search/" + contentItem.getImageUrl(getContext(), false),
                                                                   contentItem.title,
                                                                   100,
                                                                   "video/*",
                                                                   "action_from_tv_global_search",
                                                                   gson.toJson(contentItem),
                                                                   100});
                                                           i++;
                                                       }

                                                       // search analytics
                                                       OmnitureTracker.trackPage(getContext(), listPage, null);
                                                   }

                                                   @Override
                                                   public void onCompleted() {
                                                       // Completion and error both just drop the
                                                       // subscription; rows already added stay in the
                                                       // cursor.
                                                       RxUtils.unsubscribeQuietly(searchSubscription);
                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {
                                                       RxUtils.unsubscribeQuietly(searchSubscription);
                                                   }
                                               });
                }

                // Sent with the raw, unencoded key on every handled query, whether or not a search
                // was started.
                PlayerAnalytics.sendSearch(selectionArgs[0], "app indexing");
                // An exception anywhere above skips this line, so the method returns null.
                cursor = resultCursor;
            } catch (Exception ignored) {
            }
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type = null;
        if (uri.toString().contains("content://com.pelvenix.android.canal.providers.tv.search/")) {
            type = "image/*";
        } else if (uri.toString().contains(SearchManager.SUGGEST_URI_PATH_QUERY)) {
            type = SearchManager.SUGGEST_COLUMN_CONTENT_TYPE;
        }

        return type;
    }

    /**
     * The provider is read-only: insert, delete and update change nothing and report null or zero.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * One thread per openFile call; it writes a single re-encoded image into the pipe and then
     * closes it.
     */
    final class WebpPipeWriter extends Thread {
        private final OutputStream pipeOutput;
        private final String uriPath;

        WebpPipeWriter(String uri, OutputStream output) {
            pipeOutput = output;
            // What remains after removing the prefix is the remote image URL checked in openFile.
            uriPath = uri.replace("content://com.pelvenix.android.canal.providers.tv.search/", "");
        }

        private Bitmap bitmap;

        @Override
        public final void run() {
            byte[] buffer = new byte[8192];

            try {
                // Picasso's get() loads synchronously, which is why this runs on its own thread
                // rather than in openFile.
                bitmap = Picasso.with(getContext()).load(uriPath).get();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The image is re-encoded as WebP at quality 80 into memory before any byte goes
                // to the pipe.
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, byteArrayOutputStream);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

                int length;
                // Copies in 8192-byte chunks until read returns -1 at the end of the encoded
                // bytes.
                while ((length = byteArrayInputStream.read(buffer)) > 0) {
                    pipeOutput.write(buffer, 0, length);
                }

                byteArrayInputStream.close();
                pipeOutput.flush();
                // The bitmap is recycled only after compress has finished with it.
                bitmap.recycle();
            } catch (Exception ignored) {
            } finally {
                // Closing the output closes the write end, so the reader sees end of stream, also
                // after an image that could not be loaded.
                try {
                    pipeOutput.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
