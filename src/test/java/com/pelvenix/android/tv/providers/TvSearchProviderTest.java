package com.pelvenix.android.tv.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.TvMainActivity;
import com.pelvenix.android.tv.activities.TvSplashActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.ApiServices;
import unnamed.ConfigHolder;
import unnamed.ContentItem;
import unnamed.GeozoneManager;
import unnamed.GsonHolder;
import unnamed.PassUrlBuilder;
import unnamed.StartConfig;
import unnamed.TvPages;

/**
 * The system's search suggestions: a query for a key gives a row per matching content of the
 * backend's search, carrying the content, and the row's image is one this provider serves (openFile
 * streams it from the backend on a thread of its own); the system opens a row through the
 * manifest's searchable activity, which shows the row's content.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSearchProviderTest {

    private static final String AUTHORITY = "com.pelvenix.android.canal.providers.tv.search";

    @Test
    public void suggestionRowsCarryTheContentAndAnImageTheProviderServes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String token = TvPages.anonymousToken(context);
        ArrayList<StartConfig> starts = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "androidtv")).toBlocking().first();
        ConfigHolder.config = starts.get(0);
        PassUrlBuilder.saveSessionId(context, token);
        TvSearchProvider provider = Robolectric.setupContentProvider(TvSearchProvider.class, AUTHORITY);

        Cursor rows = provider.query(Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[]{"phare"}, null);

        assertEquals(1, rows.getCount());
        // Another key typed at once gives its own rows only.
        assertEquals(0, provider.query(Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[]{"zzz"}, null).getCount());
        rows.moveToFirst();
        assertEquals("Le Dernier Phare", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        ContentItem item = GsonHolder.getGson(context).fromJson(
                rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)), ContentItem.class);
        assertEquals("film-1001", item.contentId);
        Uri image = Uri.parse(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)));
        assertEquals(AUTHORITY, image.getAuthority());
        assertNotNull(provider.openFile(image, "r"));

        // The system opens a row with its action and data in the app's searchable activity: the
        // splash, which opens the home with the row's content.
        String action = rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION));
        ResolveInfo searchable = context.getPackageManager().resolveActivity(new Intent(action), PackageManager.GET_META_DATA);
        assertEquals(TvSplashActivity.class.getName(), searchable.activityInfo.name);
        assertTrue(searchable.activityInfo.metaData.getInt("android.app.searchable") != 0);
        Intent open = new Intent(action, Uri.parse(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                .setClassName(context, searchable.activityInfo.name);
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first().zones.get(0));
        TvSplashActivity splash = Robolectric.buildActivity(TvSplashActivity.class, open).setup().get();
        Intent home = TvPages.waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals(TvMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("film-1001", ((ContentItem) home.getParcelableExtra("extra_cms_item")).contentId);
    }
}
