/*
 * Turns a fetched cover page into preview programs on the service's launcher channel. It picks one
 * section and deletes the programs recorded for the previous selection. It then inserts up to 25
 * new programs from the section's items and records their content ids and program ids in
 * AppPreferences, so the next run can delete them. Finally the row is asked to become browsable.
 * The page is reported to OmnitureTracker whether or not a section was found.
 */
package com.pelvenix.android.tv.services;

import android.content.ContentUris;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.text.TextUtils;
import android.util.Log;

import unnamed.AppPreferences;
import unnamed.ContentItem;
import unnamed.ContentSection;
import unnamed.CoverPage;
import unnamed.OmnitureTracker;
import unnamed.RxUtils;
import rx.Subscriber;
import unnamed.TvLauncherHelper;

final class CoverPageSubscriber extends Subscriber {
    final TvChannelsService service;

    CoverPageSubscriber(TvChannelsService service) {
        this.service = service;
    }

    @Override
    public final void onNext(Object o) {
        ContentSection contents = null;
        CoverPage coverPage = (CoverPage) o;
        // A section titled "Sélection" (ignoring case) wins at once. Otherwise the first section
        // whose first item has a non-empty title is kept.
        for (int i = 0; i < coverPage.strates.size(); i++) {
            if (coverPage.strates.get(i).title.equalsIgnoreCase("Sélection")) {
                contents = coverPage.strates.get(i);
                break;
            } else {
                contents = contents != null || coverPage.strates.get(i).contents.isEmpty() || TextUtils.isEmpty(coverPage.strates.get(i).contents.get(0).title) ? contents : coverPage.strates.get(i);
            }
        }
        // If no section was chosen, or the chosen one is empty, the old programs stay in place and
        // only tracking runs.
        if (contents != null && contents.contents.size() > 0) {
            String idsSelection = AppPreferences.getAldSelectionContentIds(service);
            if (!TextUtils.isEmpty(idsSelection)) {
                // The stored list is the comma-joined ids written at the end of the previous run.
                // Ids with no recorded program id (-1) are skipped, and delete failures are
                // swallowed.
                for (String slectionsId : idsSelection.split(",")) {
                    long previewProgramId = AppPreferences.getTvLauncherVodProgramId(service, slectionsId);
                    if (previewProgramId != -1l) {
                        try {
                            service.getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(previewProgramId), null, null);
                        } catch (Exception ignored) {}
                    }
                }
            }
            String ids = "";
            int currentAldCategoryItemsSize = contents.contents.size();
            // Caps the row at 25 items: a section of 40 items yields programs for the first 25
            // only, and one of 10 yields 10.
            int currentAldSize = currentAldCategoryItemsSize > 25 ? 25 : currentAldCategoryItemsSize;
            for (int i = 0; i < currentAldSize; i++) {
                ContentItem contentItem = contents.contents.get(i);
                // Builds the comma-separated id list, e.g. "a,b,c". Every item is listed even if
                // its program could not be built or inserted, so each one is looked up again on
                // the next run.
                if (TextUtils.isEmpty(ids)) {
                    ids = "" + contentItem.contentId;
                } else {
                    ids += "," + contentItem.contentId;
                }
                PreviewProgram vodProgram = TvLauncherHelper.buildVodPreviewProgram(service, service.channelId, contentItem);
                if (vodProgram != null) {
                    try {
                        // A failed insert skips only this item, and no program id is stored for
                        // it.
                        long previewProgramId = ContentUris.parseId(service.getContentResolver().insert(TvLauncherHelper.PREVIEW_PROGRAM_URI, vodProgram.toContentValues()));
                        AppPreferences.setTvLauncherVodProgramId(service, contentItem.contentId, previewProgramId);
                    } catch (Exception ignored) {}
                }
            }
            AppPreferences.setAldSelectionContentIds(service, ids);
            TvContractCompat.requestChannelBrowsable(service, service.channelId);
        }
        OmnitureTracker.trackWithSource(service.getApplicationContext(), coverPage, null);
    }

    @Override
    public final void onCompleted() {
        RxUtils.unsubscribeQuietly(service.previewSubscription);
    }

    @Override
    public final void onError(Throwable throwable) {
        RxUtils.unsubscribeQuietly(service.previewSubscription);
        Log.e("CoverPageSubscriber", "Page request failed", throwable);
    }
}
