/*
 * Show pages forward to an episode. A page named "detailShow" loads the last watched episode from
 * PersoService, or else its first detail item, so the show page itself is not displayed.
 */
package com.pelvenix.android.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvenix.android.canal.perso.PersoService;

import java.util.ArrayList;

import unnamed.AppLink;
import unnamed.ContentItem;
import unnamed.DetailPage;

public class TvDetailShowActivity extends TvDetailSeasonActivity {

    public static Intent createShowIntent(Context context, AppLink pageUrl) {
        Intent intent = new Intent(context, TvDetailShowActivity.class);
        intent.putExtra("extra_on_click", pageUrl);
        return intent;
    }

    @Override
    protected final void showDetail(DetailPage pageDetail) {
        // A show page opens the last watched episode, or the first one
        if (pageDetail != null && "detailShow".equalsIgnoreCase(pageDetail.getPageName())) {
            ContentItem toPlay = null;
            // The last watched key is looked up by the show's detail key.
            String uf = PersoService.getLastWatchedKey(pageDetail.getDetailKeyOrEmpty());
            if (!TextUtils.isEmpty(uf)) {
                toPlay = pageDetail.findItemByKey(uf);
            }
            if (toPlay == null) {
                ArrayList<ContentItem> items = pageDetail.getDetailItems();
                if (items != null && items.size() > 0) {
                    toPlay = items.get(0);
                }
            }
            // The chosen episode's page comes back through showDetail, goes to the season display,
            // and a show with no episode ends in the reload error.
            if (toPlay != null) {
                super.loadPageDetail(toPlay.onClick.urlPage);
            } else {
                super.showDetail(null);
            }
        } else {
            super.showDetail(pageDetail);
        }
    }
}
