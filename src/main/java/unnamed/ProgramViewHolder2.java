/*
 * Binds a ContentItem to a program card: text lines, an air-time progress bar, status and type
 * markers, an image sized to the item's aspect ratio, and a channel logo. The main image loads
 * first into image through Picasso with a callback. When that load finishes, whether it succeeds
 * or fails, the logo is requested with this holder as the Target, so onBitmapLoaded and
 * onBitmapFailed fill the placeholder and reveal the overlay. bind(null) turns the card into an
 * empty, disabled slot and cancels both loads.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.R;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.views.custom.ImageViewRatio;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Program card with a main image, a channel logo drawn into the placeholder, titles, and a live
 * progress bar. The logo bitmap arrives through Target.
 */
public final class ProgramViewHolder2 extends RecyclerView.ViewHolder implements Target {
    /**
     * Runs after super(view) has set itemView.
     */
    private final Context context = itemView.getContext();
    /**
     * One ConstraintSet is reused across binds and is refilled by clone before each change.
     */
    private final ConstraintSet constraints =  new ConstraintSet();
    private final ImageViewRatio image;
    private final ImageView placeholder;
    private final ImageView overlay;

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView captionView;
    private final ProgressBar progressBar;
    private final View statusBadge;
    private final View divider;
    public final View quicktimeView;

    public ProgramViewHolder2(View view) {
        super(view);
        image = (ImageViewRatio)view.findViewById(R.id.card_image);
        placeholder = (ImageView)view.findViewById(R.id.card_logo);
        overlay = (ImageView)view.findViewById(R.id.card_overlay);
        if(overlay != null) {
            overlay.setVisibility(View.INVISIBLE);
        }

        titleView = (TextView)view.findViewById(R.id.title);
        if(titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceRegular);
            titleView.setMaxLines(2);
        }

        subtitleView = (TextView)view.findViewById(R.id.card_subtitle);
        if(subtitleView != null) {
            subtitleView.setTypeface(SpanUtils.typefaceItalic);
            subtitleView.setMaxLines(1);
        }

        captionView = (TextView)view.findViewById(R.id.card_caption);
        if(captionView != null) {
            captionView.setTypeface(SpanUtils.typefaceItalic);
            captionView.setMaxLines(1);
        }

        progressBar = (ProgressBar)view.findViewById(R.id.card_progress);
        statusBadge = view.findViewById(R.id.card_status);
        divider = view.findViewById(R.id.card_divider);
        quicktimeView = view.findViewById(R.id.card_quicktime);
    }

    public final void bind(ContentItem item) {
        if(item != null) {
            // bind(null) disables the view and drops its state list animator, so both are restored
            // here.
            itemView.setEnabled(true);
            if(divider != null) {
                divider.setVisibility(View.VISIBLE);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only on Lollipop and later, since setStateListAnimator does not exist below API
                // 21.
                itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.card_state_list_animator));
            }

            // now is in seconds, matching how start and end are compared below. With start 1000,
            // end 4600 and now 2800, max is 3600 and progress is 1800, a half-filled bar; the bar
            // is filled even when it ends up hidden.
            int now = (int) (System.currentTimeMillis() / 1000L);
            int start = item.startTime;
            int end = item.endTime;
            progressBar.setMax(end - start);
            progressBar.setProgress(now - start);
            titleView.setText(item.title);
            subtitleView.setText(item.subtitle);
            // The subtitle and caption share the card's text space: when one is empty and hidden,
            // the other may use two lines. This block sets the caption's line limit and the next
            // block sets the subtitle's, so when both have text, both end at one line.
            if(TextUtils.isEmpty(item.subtitle)) {
                subtitleView.setVisibility(View.GONE);
                captionView.setMaxLines(2);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                captionView.setMaxLines(1);
            }

            captionView.setText(item.thirdTitle);
            if(TextUtils.isEmpty(item.thirdTitle)) {
                captionView.setVisibility(View.GONE);
                subtitleView.setMaxLines(2);
            } else {
                captionView.setVisibility(View.VISIBLE);
                subtitleView.setMaxLines(1);
            }

            if(item.isAvailable()) {
                statusBadge.setVisibility(View.VISIBLE);
            } else {
                statusBadge.setVisibility(View.GONE);
            }

            // Cancels any fade left from an earlier bind and hides the overlay until this item's
            // logo arrives.
            if(overlay != null) {
                ViewCompat.animate(overlay).cancel();
                overlay.setVisibility(View.INVISIBLE);
            }

            // A ConstraintLayout root gets the ratio as a dimension-ratio label on the image's
            // constraint. Any other root sets the image's height ratio instead, so an aspect ratio
            // of about 1.78 gives a height ratio of about 0.5625.
            if(this.itemView instanceof ConstraintLayout) {
                constraints.clone((ConstraintLayout)this.itemView);
                constraints.setDimensionRatio(this.image.getId(), AspectRatio.getRatioLabel(item.extras));
                constraints.applyTo((ConstraintLayout)this.itemView);
            } else {
                image.setHeightRatio(1.0F / AspectRatio.getAspectRatio(item.extras));
            }

            String url = item.getImageUrl(itemView.getContext(), false);
            // Cancels a logo load still pending from this holder's previous item, so that load
            // cannot land on the new one.
            Picasso.with(this.context).cancelRequest(this);
            if(!TextUtils.isEmpty(url)) {
                // The placeholder stays gone until a logo is delivered. The main image is
                // requested at 320 px divided by App.scaleFactor on each side, for example 160 px
                // at a factor of 2, and center-cropped.
                placeholder.setVisibility(View.GONE);
                // once the main image is done, the channel logo is loaded on top of it
                Picasso.with(this.context).load(url).resize((int)((float)320 / App.scaleFactor), (int)((float)320 / App.scaleFactor)).centerCrop().into(this.image, new Callback() {
                    @Override
                    public final void onSuccess() {
                        String chLogo;
                        if(!TextUtils.isEmpty(item.channelLogoUrl)) {
                            // Fills the resolution token with 160x121 and swaps the "/white/" path
                            // segment for "/black/". The result is delivered to this holder's
                            // onBitmapLoaded.
                            chLogo = UrlUtils.format(item.channelLogoUrl.replace("{resolutionXY}", "160x121").replace("/white/", "/black/"), true);
                            // The logo is sized 160 by 121 divided by App.scaleFactor, matching
                            // the resolution filled into the URL; noFade leaves the reveal to
                            // onBitmapLoaded.
                            RequestCreator request = Picasso.with(context).load(chLogo).resize((int)((float)160 / App.scaleFactor), (int)((float)121 / App.scaleFactor)).centerCrop();
                            request.noFade();
                            request.into(ProgramViewHolder2.this);
                        } else {
                            // With no logo URL the placeholder is cleared, and the overlay stays
                            // hidden because no Target callback will run.
                            placeholder.setImageBitmap(null);
                        }

                    }

                    @Override
                    public final void onError() {
                        String chLogo;
                        // A failed main image still gets its logo, built the same way as on
                        // success.
                        if(!TextUtils.isEmpty(item.channelLogoUrl)) {
                            chLogo = UrlUtils.format(item.channelLogoUrl.replace("{resolutionXY}", "160x121").replace("/white/", "/black/"), true);
                            RequestCreator request = Picasso.with(context).load(chLogo).resize((int)((float)160 / App.scaleFactor), (int)((float)121 / App.scaleFactor)).centerCrop();
                            request.noFade();
                            request.into(ProgramViewHolder2.this);
                        } else {
                            placeholder.setImageBitmap(null);
                        }

                    }
                });
            } else {
                // With no image URL, any main-image load still running for this view is cancelled
                // and the image is cleared, so a recycled card shows no old picture.
                Picasso.with(this.context).cancelRequest(this.image);
                image.setImageDrawable(null);
                placeholder.setVisibility(View.GONE);
            }

            // The bar shows only while the program is airing: both times must be set and now must
            // lie in [start, end). With start 1000 and end 4600, a now of 4600 already hides it.
            if(start > 0 && end > 0 && start <= now && now < end) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(item.type)) {
                // The match ignores case, so "QuickTime" also shows the marker.
                if(item.type.equalsIgnoreCase("quicktime")) {
                    quicktimeView.setVisibility(View.VISIBLE);
                } else {
                    quicktimeView.setVisibility(View.GONE);
                }
            } else {
                quicktimeView.setVisibility(View.GONE);
            }

            if(item.extras != null) {
                // A titleDisplayMode of "none" hides the divider and the marker, even when the
                // type check has just turned the marker on.
                if(!TextUtils.isEmpty(item.extras.titleDisplayMode) && item.extras.titleDisplayMode.equalsIgnoreCase("none")) {
                    if(divider != null) {
                        divider.setVisibility(View.GONE);
                    }

                    if(quicktimeView != null) {
                        quicktimeView.setVisibility(View.GONE);
                    }
                }

            }
        } else {
            // For a null item the card becomes a blank, inert slot. Both the main image request
            // and the logo Target request are cancelled, so late results cannot fill it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.itemView.setStateListAnimator(null);
            }

            this.itemView.setEnabled(false);
            Picasso.with(this.context).cancelRequest(this.image);
            Picasso.with(this.context).cancelRequest(this);
            this.titleView.setText("");
            this.placeholder.setImageBitmap(null);
            this.image.setImageBitmap(null);
            this.subtitleView.setText("");
            this.captionView.setText("");
            this.progressBar.setVisibility(View.GONE);
            this.statusBadge.setVisibility(View.GONE);
            this.quicktimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadSource) {
        if(placeholder != null) {
            this.placeholder.setImageBitmap(bitmap);
        }

        // From the network, the logo fades in over 150 ms and the overlay fades to 60% over 150
        // ms. From cache, pending animations are cancelled and both views show at once.
        if(loadSource == Picasso.LoadedFrom.NETWORK) {
            if(overlay != null) {
                ScrollHelper.fadeIn(this.placeholder, 150, 0);
                ScrollHelper.fadeTo(this.overlay, 0.6F, 150);
            } else {
                ScrollHelper.fadeIn(this.placeholder, 150, 0);
            }
        } else {
            if(this.placeholder != null) {
                ViewCompat.animate(this.placeholder).cancel();
                this.placeholder.setVisibility(View.VISIBLE);
            }

            if(this.overlay != null) {
                ViewCompat.animate(this.overlay).cancel();
                this.overlay.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        // A failed logo still reveals the overlay; the placeholder, which bind set to GONE, stays
        // hidden.
        if(overlay != null) {
            ViewCompat.animate(this.overlay).cancel();
            this.overlay.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

}
