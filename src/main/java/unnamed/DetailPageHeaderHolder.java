/*
 * Binds a detail page's header view from the selected episode and the screen state. bind reads the
 * episode once and then sets, in order, the download and cast actions, the close button, the cover
 * card's size and the play button. The play label comes from the live, replay and subscription
 * rules. After that it sets the status text, the rating, the cover and logo images loaded with
 * Picasso, the title and an extras line. Nothing is stored between calls except what is written
 * into the views, and the status text read on the next bind is one of those.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.views.custom.DetailPageHeaderView;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;

public final class DetailPageHeaderHolder extends RecyclerView.ViewHolder
{
    /**
     * The item view cast to its own type; it is always the view created in the constructor.
     */
    public DetailPageHeaderView header;

    /**
     * Builds its own header view, so no layout is inflated for this holder.
     */
    public DetailPageHeaderHolder(Context context)
    {
        super(new DetailPageHeaderView(context));
        header = (DetailPageHeaderView) itemView;
    }

    /**
     * mHeight is used only as the card height in landscape, and mWidthRef picks the small or big
     * sizes. mIsOfflineToDownload marks the offline case, which hides cast, the cover and play in
     * portrait.
     */
    public final void bind(int mHeight, DetailPage detailViewModel, boolean mIsFromTab, boolean mIsOnLandscape, boolean mIsOfflineToDownload, int mWidthRef, ArrayList<DownloadItem> mDownloadItems, DownloadItem mDownloadItem, int mResumePosition)
    {
        if (header != null)
        {
            DetailPageHeaderView headerView = header;
            boolean  isD2g = detailViewModel.isDetailSeasonPage();
            // Every later check reads this one episode.
            Program episode = detailViewModel.selectEpisode();
            // 635 px is the width that separates the small and the big layout
            boolean isSmallDetailSize  = (mWidthRef >= 0 && mWidthRef < 635);
            // A negative mWidthRef is neither small nor big. Example: with -1 in landscape the
            // status and title get the big size and the rating shows, but the corners stay square.
            boolean isBigDetailSize = (mWidthRef >= 635);
            // A pfv offer, compared ignoring case, counts like a subscription in several of the
            // play checks below.
            boolean isPfv = !TextUtils.isEmpty(episode.offerType) && episode.offerType.equalsIgnoreCase("pfv");

            headerView.actions.setProgramId(episode.programId);
            // Downloads need secure decoding and are never offered on a season page.
            headerView.actions.setDownloadable(episode.isDownloadable(headerView.getContext()) && DeviceUtils.isSecureDecodeEnabled() && !isD2g);

            // Cast shows for an episode with a cast URL outside the offline case, on tablets or on
            // phones in landscape.
            boolean cast = !TextUtils.isEmpty(episode.castUrl) && !mIsOfflineToDownload && ((ScreenUtils.isPhone() && ScreenUtils.isLandscape(headerView.getContext())) || ScreenUtils.isTablet());
            headerView.castButton.setVisibility(cast ? View.VISIBLE : View.GONE);
            headerView.labelView.setVisibility(episode.hasLabel ? View.VISIBLE : View.GONE);
            headerView.setItems(episode.contentId, mDownloadItems, mDownloadItem, mResumePosition);
            // Close shows when opened from a tab while mIsOnLandscape is false, or outside the
            // offline case on anything but a phone in portrait.
            headerView.closeButton.setVisibility((!mIsOnLandscape && mIsFromTab) || (!mIsOfflineToDownload && (!ScreenUtils.isPhone() || !ScreenUtils.isPortrait(headerView.getContext()))) ? View.VISIBLE : View.GONE);

            if (headerView.imageCard != null)
            {
                // Cover and logo are hidden only in the offline case outside landscape on a page
                // that is not a season page.
                headerView.coverImage.setVisibility(mIsOnLandscape || !mIsOfflineToDownload || isD2g ? View.VISIBLE : View.GONE);
                headerView.logoImage.setVisibility(mIsOnLandscape || !mIsOfflineToDownload || isD2g ? View.VISIBLE : View.GONE);

                // The card height is mHeight in landscape. Outside offline it follows a 16:9
                // cover; offline it is zero for a season page and 56 dp for any other page.
                if(mIsOnLandscape)
                {
                    headerView.imageCard.getLayoutParams().height = mHeight;
                }
                else if(!mIsOfflineToDownload)
                {
                    headerView.coverImage.setHeightRatio(9f / 16f);
                }
                else if (isD2g)
                {
                    headerView.imageCard.getLayoutParams().height = 0;
                }
                else
                {
                    headerView.imageCard.getLayoutParams().height = ScreenUtils.dpToPx(headerView.getContext(), 56);
                }
            }

            // Hidden by default; only a live program with a stream URL and a subscription or pfv
            // shows it.
            headerView.liveIndicator.setVisibility(View.GONE);

            boolean isReplayTvAndHasPass = false;

            // A channel id above zero marks a broadcast program, which is judged live by its start
            // and end times.
            if (episode.channelId > 0)
            {
                // Seconds since the epoch, cast to int and compared with startTime inclusive and
                // endTime exclusive.
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                boolean isProgramInProgress = episode.startTime <= currentTime && currentTime < episode.endTime;

                if (isProgramInProgress)
                {
                    // A live program plays with a subscription on a Widevine device, or with the
                    // channel's own pass from the cache.
                    ChannelInfo2 channel = CacheManager.getInstance(headerView.getContext()).cache.getChannelById(episode.channelId);
                    boolean pass = channel != null ? channel.hasPass : false;

                    if ((DeviceUtils.isWidevineSupported() && PassManager.isSubscriber(headerView.getContext())) || pass)
                    {
                        isReplayTvAndHasPass = true;
                        headerView.playLabel.setText(headerView.getContext().getString(R.string.detail_play_live));
                        headerView.playButton.setVisibility(View.VISIBLE);

                        if (((DeviceUtils.isWidevineSupported() && PassManager.isSubscriber(headerView.getContext())) || isPfv) && !TextUtils.isEmpty(episode.streamUrl))
                        {
                            headerView.liveIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        headerView.playButton.setVisibility(View.GONE);
                    }
                }
                else if ((DeviceUtils.isWidevineSupported() && PassManager.isSubscriber(headerView.getContext())) || isPfv)
                {
                    if (!TextUtils.isEmpty(episode.streamUrl) && episode.replayAvailable)
                    {
                        // Season pages show the episode's replayLabel; other pages show the plain
                        // play string.
                        headerView.playLabel.setText(isD2g ? episode.replayLabel : headerView.getContext().getString(R.string.detail_play));
                        headerView.playButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        headerView.playButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    headerView.playButton.setVisibility(View.GONE);
                }
            }
            else if (!TextUtils.isEmpty(episode.streamUrl))
            {
                if ((DeviceUtils.isWidevineSupported() && PassManager.isSubscriber(headerView.getContext())) || isPfv)
                {
                    if(!TextUtils.isEmpty(episode.streamUrl) && episode.replayAvailable)
                    {
                        headerView.playLabel.setText(isD2g ? episode.replayLabel : headerView.getContext().getString(R.string.detail_play));

                        // With hideSeasonReplay set, season pages hide play.
                        if (FeatureFlags.hideSeasonReplay)
                        {
                            headerView.playButton.setVisibility(isD2g ? View.GONE : View.VISIBLE);
                        }
                        else
                        {
                            headerView.playButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        headerView.playButton.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                headerView.playButton.setVisibility(View.GONE);
            }

            // Play is always hidden in the offline case outside landscape, whatever the rules
            // above chose.
            if (headerView.playButton.getVisibility() == View.VISIBLE &&
                    !mIsOnLandscape && mIsOfflineToDownload)
            {
                headerView.playButton.setVisibility(View.GONE);
            }

            // True when the status already showed the VOD string from the previous bind; it is
            // read before the text is replaced.
            boolean Send7sSms = false;
            if(headerView.statusText != null)
            {
                Send7sSms = headerView.statusText.getText().toString().equals(headerView.getContext().getString(R.string.detail_status_vod));

                if(isReplayTvAndHasPass)
                {
                    headerView.statusText.setText(headerView.getContext().getString(R.string.detail_status_live));
                }
                else
                {
                    headerView.statusText.setText(headerView.getContext().getString(R.string.detail_status_vod));
                }

                // The status fades in unless it already showed the VOD string, so an unchanged VOD
                // status is not animated again.
                if(!Send7sSms)
                {
                    headerView.statusText.setVisibility(View.GONE);
                    ScrollHelper.fadeIn(headerView.statusText, 150, 0);
                }
                else
                {
                    headerView.statusText.setVisibility(View.VISIBLE);
                }

                // Big text in landscape unless the width is in the small range, the landscape size
                // when only the device is in landscape, and the normal size otherwise.
                if (mIsOnLandscape)
                {
                    if (!isSmallDetailSize)
                    {
                        headerView.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getContext().getResources().getDimension(R.dimen.detail_header_status_text_size_big));
                    }
                    else
                    {
                        headerView.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getContext().getResources().getDimension(R.dimen.detail_header_status_text_size));
                    }
                }
                else if (ScreenUtils.isLandscape(headerView.getContext()))
                {
                    headerView.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getContext().getResources().getDimension(R.dimen.detail_header_status_text_size_landscape));
                }
                else
                {
                    headerView.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getContext().getResources().getDimension(R.dimen.detail_header_status_text_size));
                }
            }

            if (headerView.imageCard != null)
            {
                // A corner radius of 12 is used only for a big width in landscape.
                headerView.imageCard.setRadius(isBigDetailSize && mIsOnLandscape ? 12 : 0);
            }

            if (headerView.ratingText != null)
            {
                // contentRating 2 to 5 maps to the 10, 12, 16 and 18 titles; any other value
                // clears the text.
                switch (episode.contentRating)
                {
                    case 2:
                        headerView.ratingText.setText(headerView.getContext().getString(R.string.csa_title_10));
                        break;
                    case 3:
                        headerView.ratingText.setText(headerView.getContext().getString(R.string.csa_title_12));
                        break;
                    case 4:
                        headerView.ratingText.setText(headerView.getContext().getString(R.string.csa_title_16));
                        break;
                    case 5:
                        headerView.ratingText.setText(headerView.getContext().getString(R.string.csa_title_18));
                        break;
                    default:
                        headerView.ratingText.setText(null);
                        break;
                }

                // Shown only in landscape outside the small width.
                headerView.ratingText.setVisibility(isSmallDetailSize || !mIsOnLandscape ? View.GONE : View.VISIBLE);
            }

            if (headerView.coverImage != null)
            {
                // Cleared first so the previous cover does not stay on a recycled header, for
                // example in the offline case where nothing is loaded.
                headerView.coverImage.setImageBitmap(null);

                if (!mIsOfflineToDownload)
                {
                    // The request size is 640 by 360 divided by App.scaleFactor. With a factor of
                    // 2 it asks for 320x180, and Picasso resizes to the same.
                    int mw = (int) (640.0F / App.scaleFactor);
                    int mh = (int) (360.0F / App.scaleFactor);
                    String size = mw + "x" + mh;
                    String img = episode.getImageUrl(headerView.getContext(), size);

                    // On a season page the show's image replaces the episode's when it is not
                    // empty.
                    if (isD2g && detailViewModel.detail != null && detailViewModel.detail.show != null)
                    {
                        String seasonImg = detailViewModel.detail.show.getImageUrl(headerView.getContext(), size);
                        img = TextUtils.isEmpty(seasonImg) ? img : seasonImg;
                    }

                    if (!TextUtils.isEmpty(img))
                    {
                        Picasso.with(headerView.getContext()).load(img).resize(mw, mh).into(headerView.coverImage, null);
                    }
                }
            }

            if (headerView.logoImage != null)
            {
                // Same scheme from 160 by 121; a factor of 2 gives 80x60, since the cast to int
                // drops the fraction of 60.5.
                int mw = (int) (160 / App.scaleFactor);
                int mh = (int) (121 / App.scaleFactor);
                String size = mw + "x" + mh;

                // Only the show's logo is used; without a show the logo view is cleared.
                String logo = detailViewModel.detail != null && detailViewModel.detail.show != null ? UrlUtils.format(detailViewModel.detail.show.getLogoUrl(headerView.getContext(), size), true) : null;

                if (!TextUtils.isEmpty(logo))
                {
                    Picasso.with(headerView.getContext()).load(logo).resize(mw, mh).centerInside().into(headerView.logoImage, null);
                }
                else
                {
                    headerView.logoImage.setImageDrawable(null);
                }
            }

            if(headerView.titleText != null)
            {
                headerView.titleText.setTypeface(SpanUtils.typefaceRegular);

                // The big title size needs both landscape and a width outside the small range.
                if(mIsOnLandscape && !isSmallDetailSize)
                {
                    headerView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getContext().getResources().getDimension(R.dimen.detail_header_title_text_size_big));
                }
                else
                {
                    headerView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getContext().getResources().getDimension(R.dimen.detail_header_title_text_size));
                }

                headerView.titleText.setText(detailViewModel.getDisplayTitle());
            }

            TextView exWidget = (TextView) headerView.findViewById(R.id.detail_main_header_extras);

            if(exWidget != null)
            {
                // The extras line is built as the genre, then the versions, HD and rating as the
                // middle part, then the director on a new line, and passed as three parts to
                // spanThreePartsMiddleLight.
                String extras = "";

                if (!TextUtils.isEmpty(episode.genre))
                {
                    extras = "" + episode.genre;
                }

                String details = "";

                if (!TextUtils.isEmpty(episode.languages))
                {
                    String eps = episode.languages;

                    // The versions label needs both VOST and VF in the languages, matched in upper
                    // case. Example: vf, vost qualifies, but VF alone does not.
                    if(eps.toUpperCase().contains("VOST") && eps.toUpperCase().contains("VF"))
                    {
                        details = " " + headerView.getContext().getString(R.string.detail_versions_vost_vf);
                    }
                }

                if (episode.isHd)
                {
                    details += " " + headerView.getContext().getString(R.string.player_controls_hd);
                }

                // Same rating mapping as ratingText, except that other values add nothing.
                switch (episode.contentRating)
                {
                    case 2:
                        details += " " + headerView.getContext().getString(R.string.csa_title_10);
                        break;
                    case 3:
                        details += " " + headerView.getContext().getString(R.string.csa_title_12);
                        break;
                    case 4:
                        details += " " + headerView.getContext().getString(R.string.csa_title_16);
                        break;
                    case 5:
                        details += " " + headerView.getContext().getString(R.string.csa_title_18);
                        break;
                }

                String director = !TextUtils.isEmpty(episode.director) ? "\n" + episode.director : "";
                exWidget.setText(SpanUtils.spanThreePartsMiddleLight(extras, details, director));
            }

            // Collapses the description only when not in landscape; in landscape its state is left
            // as it was.
            if (!mIsOnLandscape)
            {
                headerView.descriptionView.setCollapsed(true);
            }
        }
    }
}
