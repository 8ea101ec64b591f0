/*
 * Shows a flat list of ContentItem built from ContentSection pages, each either as a live image
 * card or as a titled image card with progress and badges. addPage copies a section's
 * displayParameters onto each of its contents as extras and inserts those contents at a given
 * index. getItemViewType then picks the live card when an item's position field is 9, and the
 * titled card otherwise. onCreateViewHolder stores each holder as its views' tag and attaches
 * shared listeners, which map a tapped view back to its item for the MixedListener.
 * onBindViewHolder fills the views and loads images through Picasso at sizes divided by
 * App.scaleFactor.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class MixedContentAdapter extends RecyclerView.Adapter {
    public final ArrayList<ContentItem> items = new ArrayList<>();
    /**
     * Both view types share this listener, so it tries the ImageCardViewHolder cast and then the
     * ImageViewHolder cast, each in its own try so that a failed cast does not skip the other.
     * Exceptions, including an out-of-range position, are swallowed.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            int position;
            try {
                position = ((ImageCardViewHolder) view.getTag()).getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            } catch (Exception e) {
            }
            try {
                position = ((ImageViewHolder) view.getTag()).getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * This is a plain click listener attached only to the card's quicktimeView, and it reports
     * onItemLongClick; only ImageCardViewHolder tags are handled.
     */
    private final View.OnClickListener longClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            try {
                int adapterPosition = ((ImageCardViewHolder) view.getTag()).getAdapterPosition();
                if (MixedContentAdapter.this.listener != null) {
                    MixedContentAdapter.this.listener.onItemLongClick(
                            MixedContentAdapter.this.items.get(adapterPosition));
                }
            } catch (Exception e) {
            }
        }
    };
    private final MixedListener listener;

    public MixedContentAdapter(MixedListener listener) {
        this.listener = listener;
    }

    /**
     * A null section, null contents or an empty list adds nothing and sends no notice. position
     * must lie between 0 and items.size() inclusive, or addAll throws. Example: inserting 4
     * contents at index 2 into 5 items moves old items 2 to 4 to indexes 6 to 8 and notifies the
     * range (2, 4).
     */
    public final void addPage(int position, ContentSection section) {
        if (section != null && section.contents != null && section.contents.size() > 0) {
            int i;
            int count = section.contents.size();
            for (i = 0; i < count; i++) {
                // Each content now refers to the same displayParameters object, which
                // onBindViewHolder later reads for aspect ratio and title mode.
                section.contents.get(i).extras = section.displayParameters;
            }
            this.items.addAll(position, section.contents);
            this.notifyItemRangeInserted(position, section.contents.size());
        }
    }

    public final ContentItem getItem(int position) {
        // A position at or past the end yields null; a negative position still throws from
        // ArrayList.get.
        ContentItem item = this.items.size() > position ? this.items.get(position) : null;
        return item;
    }

    public final void removeItem(int position) {
        // A position at or past the end is ignored; a negative one still throws.
        if (this.items.size() > position) {
            this.items.remove(position);
            this.notifyItemRemoved(position);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Any position value other than 9 gets titled-card type 3; these literals must agree with
        // onCreateViewHolder's cases and with the test in onBindViewHolder.
        return this.items.get(position).position == 9 ? 9 : 3;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater;
        switch (viewType) {
            case 3:
                inflater = LayoutInflater.from(parent.getContext());
                viewHolder = new ImageCardViewHolder(inflater.inflate(R.layout.
                        mobile__image_card_with_durations, parent, false));
                // Tagging the root with its holder lets the click listeners recover the adapter
                // position from the tapped view.
                viewHolder.itemView.setTag(viewHolder);
                viewHolder.itemView.setOnClickListener(this.clickListener);
                ((ImageCardViewHolder) viewHolder).quicktimeView.setTag(viewHolder);
                ((ImageCardViewHolder) viewHolder).quicktimeView.setOnClickListener(this.longClickListener);
                break;
            case 9:
                inflater = LayoutInflater.from(parent.getContext());
                viewHolder = new ImageViewHolder(inflater.inflate(R.layout.item__card__live_card, parent, false));
                viewHolder.itemView.setTag(viewHolder);
                viewHolder.itemView.setOnClickListener(this.clickListener);
                break;
            default:
                throw new IllegalArgumentException("No delegate found viewType: " + viewType);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This applies the same position == 9 rule as getItemViewType, so the cast below matches
        // the holder created for this row.
        if (this.items.get(position).position == 9) {
            ImageViewHolder imageHolder;
            imageHolder = (ImageViewHolder) holder;
            ContentItem contentItem = this.items.get(position);
            if (contentItem != null) {
                imageHolder.itemView.setEnabled(true);
                imageHolder.image.setVisibility(View.VISIBLE);
                // setStateListAnimator exists only from API 21, hence the check; the animator is
                // loaded again on each bind because a recycled view may have had it set to null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageHolder.itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(imageHolder.context, R.animator.light_state_list_animator));
                }
                String imageUrl = contentItem.imageUrl;
                // isResizable is still evaluated, but because FeatureFlags.forceImageResize is
                // true the URL is resized to 160x121 either way.
                if (ImageUrlResizer.isResizable(imageUrl) || FeatureFlags.forceImageResize) {
                    imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, imageHolder.context, "160x121", false);
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The size is divided by App.scaleFactor; for example, with App.scaleFactor at 2 the request is
                    // 80x60 after int truncation.
                    Picasso.with(imageHolder.context).load(imageUrl).resize((int) (160.0f / App.scaleFactor), (int) (121.0f / App.scaleFactor)).centerCrop().into(imageHolder.image, null);
                } else {
                    // With no URL, any pending load into this recycled view is cancelled and the
                    // view is cleared, so the previous item's image does not stay.
                    Picasso.with(imageHolder.context).cancelRequest(imageHolder.image);
                    imageHolder.image.setImageDrawable(null);
                }
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageHolder.itemView.setStateListAnimator(null);
            }
            imageHolder.itemView.setEnabled(false);
            imageHolder.image.setImageBitmap(null);
            return;
        }
        ImageCardViewHolder imageCardHolder = (ImageCardViewHolder) holder;
        ContentItem contentItem = this.items.get(position);
        if (contentItem != null) {
            int now;
            int start;
            int end;
            // divider may be absent from the layout; it is shown here and hidden again below when
            // titleDisplayMode is none.
            if (imageCardHolder.divider != null) {
                imageCardHolder.divider.setVisibility(View.VISIBLE);
            }
            // The "loading" sentinel turns the card into a disabled placeholder: its texts are
            // cleared, the image is hidden, the spinner is shown and no image is requested.
            if (!TextUtils.isEmpty(contentItem.imageUrl) && contentItem.imageUrl.equals("loading")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageCardHolder.itemView.setStateListAnimator(null);
                }
                imageCardHolder.itemView.setEnabled(false);
                imageCardHolder.titleView.setText("");
                imageCardHolder.image.setVisibility(View.INVISIBLE);
                imageCardHolder.subtitleView.setText("");
                imageCardHolder.captionView.setText("");
                imageCardHolder.progressBar.setVisibility(View.GONE);
                imageCardHolder.spinner.setVisibility(View.VISIBLE);
                imageCardHolder.quicktimeView.setVisibility(View.INVISIBLE);
                imageCardHolder.statusBadge.setVisibility(View.GONE);
                return;
            } else {
                imageCardHolder.itemView.setEnabled(true);
                imageCardHolder.spinner.setVisibility(View.GONE);
                imageCardHolder.image.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageCardHolder.itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(imageCardHolder.context, R.animator.light_state_list_animator));
                }

                // now is in whole epoch seconds, so startTime and endTime are treated as seconds.
                // Example: start 1000, end 4600 and now 2800 give max 3600 and progress 1800, a
                // half-filled bar.
                now = (int) (System.currentTimeMillis() / 1000);
                start = contentItem.startTime;
                end = contentItem.endTime;
                imageCardHolder.progressBar.setMax(end - start);
                imageCardHolder.progressBar.setProgress(now - start);
                imageCardHolder.titleView.setText(contentItem.title);
                imageCardHolder.subtitleView.setText(contentItem.subtitle);
                // Subtitle and caption share two lines: when one of them is empty it is hidden and
                // the other may use both lines, and otherwise each gets one line.
                if (TextUtils.isEmpty(contentItem.subtitle)) {
                    imageCardHolder.subtitleView.setVisibility(View.GONE);
                    imageCardHolder.captionView.setMaxLines(2);
                } else {
                    imageCardHolder.subtitleView.setVisibility(View.VISIBLE);
                    imageCardHolder.captionView.setMaxLines(1);
                }
                imageCardHolder.captionView.setText(contentItem.thirdTitle);
                if (TextUtils.isEmpty(contentItem.thirdTitle)) {
                    imageCardHolder.captionView.setVisibility(View.GONE);
                    imageCardHolder.subtitleView.setMaxLines(2);
                } else {
                    imageCardHolder.captionView.setVisibility(View.VISIBLE);
                    imageCardHolder.subtitleView.setMaxLines(1);
                }
                if (contentItem.isAvailable()) {
                    imageCardHolder.statusBadge.setVisibility(View.VISIBLE);
                } else {
                    imageCardHolder.statusBadge.setVisibility(View.GONE);
                }
                // overlay may be absent; any animation started on it for an earlier item is
                // cancelled before it is hidden.
                if (imageCardHolder.overlay != null) {
                    ViewCompat.animate(imageCardHolder.overlay).cancel();
                    imageCardHolder.overlay.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(contentItem.channelLogoUrl)) {
                    // The logo template gets 160x121 in place of {resolutionXY}, and its /white/
                    // segment becomes /black/. The request targets the holder itself, which serves
                    // as the Picasso Target.
                    String logoUrl = contentItem.channelLogoUrl.replace("{resolutionXY}", "160x121").replace("/white/", "/black/");
                    RequestCreator logoRequest = Picasso.with(imageCardHolder.context).load(logoUrl).resize((int) (160.0f / App.scaleFactor), (int) (121.0f / App.scaleFactor)).centerCrop();
                    logoRequest.noFade();
                    logoRequest.into(imageCardHolder);
                    // When a logo is present the caption is hidden, overriding the visibility that
                    // thirdTitle set above.
                    imageCardHolder.captionView.setVisibility(View.GONE);
                } else {
                    // With no logo, any pending logo load into this holder is cancelled and the
                    // placeholder image is cleared.
                    Picasso.with(imageCardHolder.context).cancelRequest(imageCardHolder);
                    imageCardHolder.placeholder.setImageBitmap(null);
                }
                // Height follows width divided by the aspect ratio taken from the section's
                // displayParameters; a ratio of 16/9 sets the height ratio to 0.5625.
                imageCardHolder.image.setHeightRatio(1.0f / AspectRatio.getAspectRatio(contentItem.extras));
                String image = contentItem.getImageUrl(imageCardHolder.itemView.getContext(), false);
                if (!TextUtils.isEmpty(image)) {
                    // The main image is requested at 320x320 divided by App.scaleFactor and
                    // centre-cropped, with no placeholder drawable set first.
                    Picasso.with(imageCardHolder.context).load(image).resize((int) (320.0f / App.scaleFactor), (int) (320.0f / App.scaleFactor)).noPlaceholder().centerCrop().into(imageCardHolder.image, null);
                } else {
                    Picasso.with(imageCardHolder.context).cancelRequest(imageCardHolder.image);
                    imageCardHolder.image.setImageBitmap(null);
                }
                // The bar shows only when both times are positive and now lies in [start, end).
                // Example: start 1000, end 4600 and now 4600 hide it, although max and progress
                // were still set.
                if (start > 0 && end > 0 && start <= now && now < end) {
                    imageCardHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    imageCardHolder.progressBar.setVisibility(View.GONE);
                }
                // quicktimeView, which reports onItemLongClick, appears only for items whose type
                // is quicktime in any letter case.
                if (!TextUtils.isEmpty(contentItem.type) && contentItem.type.equalsIgnoreCase("quicktime")) {
                    imageCardHolder.quicktimeView.setVisibility(View.VISIBLE);
                } else {
                    imageCardHolder.quicktimeView.setVisibility(View.GONE);
                }
                // A titleDisplayMode of none, in any letter case, hides the divider and the
                // quicktime button, overriding the choice made above.
                if (contentItem.extras != null && !TextUtils.isEmpty(contentItem.extras.titleDisplayMode) && contentItem.extras.titleDisplayMode.equalsIgnoreCase("none")) {
                    if (imageCardHolder.divider != null) {
                        imageCardHolder.divider.setVisibility(View.GONE);
                    }
                    if (imageCardHolder.quicktimeView != null) {
                        imageCardHolder.quicktimeView.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageCardHolder.itemView.setStateListAnimator(null);
        }
        imageCardHolder.spinner.setVisibility(View.GONE);
        imageCardHolder.itemView.setEnabled(false);
        imageCardHolder.titleView.setText("");
        imageCardHolder.image.setImageBitmap(null);
        imageCardHolder.image.setVisibility(View.INVISIBLE);
        imageCardHolder.subtitleView.setText("");
        imageCardHolder.captionView.setText("");
        imageCardHolder.progressBar.setVisibility(View.GONE);
        imageCardHolder.statusBadge.setVisibility(View.GONE);
        imageCardHolder.quicktimeView.setVisibility(View.GONE);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public interface MixedListener {
        void onItemClick(ContentItem item);

        void onItemLongClick(ContentItem item);
    }
}
