/*
 * Holds a card's image, logo placeholder, overlay and text lines, and acts as a Picasso Target. A
 * bitmap loaded into this holder lands in the placeholder rather than in the main image. How it is
 * revealed depends on where Picasso got it: network loads fade in, while cached ones appear at
 * once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.R;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.ImageViewRatio;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class ImageCardViewHolder extends RecyclerView.ViewHolder implements Target {

    /**
     * Runs after super(view), so itemView is already set.
     */
    public final Context context = itemView.getContext();
    public final TextView captionView;
    public final TextView subtitleView;
    public final View quicktimeView;
    public final ImageView overlay;
    public final ImageViewRatio image;
    public final ImageView placeholder;
    public final ProgressBar progressBar;
    public final TextView titleView;
    public final View statusBadge;
    public final View divider;
    public final ProgressBar spinner;

    public ImageCardViewHolder(View view) {
        super(view);
        image = (ImageViewRatio)view.findViewById(R.id.card_image);
        placeholder = (ImageView)view.findViewById(R.id.card_logo);
        overlay = (ImageView)view.findViewById(R.id.card_overlay);
        // The overlay starts hidden and is shown only by onBitmapLoaded or onBitmapFailed.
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
        quicktimeView = view.findViewById(R.id.card_quicktime);
        divider = view.findViewById(R.id.card_divider);
        spinner = (ProgressBar)view.findViewById(R.id.card_spinner);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadSource) {
        // The bitmap is set before any animation starts, so the fade below reveals the new image
        // rather than an old one.
        if(placeholder != null) {
            this.placeholder.setImageBitmap(bitmap);
        }

        // From the network, the placeholder fades in over 150 ms with no delay and the overlay
        // fades to 60% opacity over 150 ms. From memory or disk, any running animations are
        // cancelled and both views become visible at once, so a recycled card is not left
        // mid-fade.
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
        // On a failed load only the overlay is shown; the placeholder keeps whatever it already
        // had.
        if(overlay != null) {
            ViewCompat.animate(this.overlay).cancel();
            this.overlay.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

}
