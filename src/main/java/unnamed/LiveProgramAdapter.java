/*
 * Shows programs as disabled thumbnail cards with a live progress bar. The owner fills the public
 * programs list directly and notifies the adapter itself. onBindViewHolder reads the entry at each
 * position, sets texts, badge and image, and shows the bar only while the current time lies
 * between the program's start and end. A null entry resets every view, so a recycled card shows no
 * stale data.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class LiveProgramAdapter extends RecyclerView.Adapter {
    public final ArrayList<ContentItem> programs = new ArrayList<>();
    private final Context context;

    public LiveProgramAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_program_carousel_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            CardViewHolder thumbnailViewHolder = (CardViewHolder) holder;
            ContentItem programItem = this.programs.get(position);
            // The card is disabled and, on Lollipop and later, loses its state animator, so it
            // gives no touch feedback.
            thumbnailViewHolder.itemView.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thumbnailViewHolder.itemView.setStateListAnimator(null);
            }
            if (programItem != null) {
                // currentTime is in epoch seconds, the unit used to compare startTime and endTime.
                // Start 1000, end 4600 and now 2800 give a max of 3600 and a progress of 1800,
                // half full.
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                int startDate = programItem.startTime;
                int endDate = programItem.endTime;
                thumbnailViewHolder.progressBar.setMax(endDate - startDate);
                thumbnailViewHolder.progressBar.setProgress(currentTime - startDate);
                thumbnailViewHolder.titleView.setText(programItem.title);
                thumbnailViewHolder.subtitleView.setText(programItem.subtitle);
                if (TextUtils.isEmpty(programItem.subtitle)) {
                    thumbnailViewHolder.subtitleView.setVisibility(View.GONE);
                } else {
                    thumbnailViewHolder.subtitleView.setVisibility(View.VISIBLE);
                }
                // A null day or channel becomes empty, which can leave a leading or trailing
                // space. The caption is hidden only when both are empty.
                thumbnailViewHolder.captionView.setText((programItem.day == null ? "" : programItem.day) + " " + (programItem.channelName == null ? "" : programItem.channelName));
                if (TextUtils.isEmpty(programItem.day) && TextUtils.isEmpty(programItem.channelName)) {
                    thumbnailViewHolder.captionView.setVisibility(View.GONE);
                } else {
                    thumbnailViewHolder.captionView.setVisibility(View.VISIBLE);
                }
                if (programItem.isAvailable()) {
                    thumbnailViewHolder.statusBadge.setVisibility(View.VISIBLE);
                } else {
                    thumbnailViewHolder.statusBadge.setVisibility(View.GONE);
                }
                String imageUrl = programItem.imageUrl;
                // The URL is resized to 320x180 when the resizer accepts it or the
                // forceImageResize flag is on.
                if (ImageUrlResizer.isResizable(imageUrl) || FeatureFlags.forceImageResize.booleanValue()) {
                    imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, thumbnailViewHolder.context, "320x180", false);
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    // Cancelling first stops an earlier load for this recycled card from filling
                    // the image later.
                    Picasso.with(thumbnailViewHolder.context).cancelRequest(thumbnailViewHolder.image);
                    thumbnailViewHolder.image.setImageBitmap(null);
                } else {
                    // The decode size is 320 by 180 divided by App.scaleFactor, cropped to fill
                    // the view.
                    Picasso.with(thumbnailViewHolder.context).load(imageUrl).resize((int) (320.0f / App.scaleFactor), (int) (180.0f / App.scaleFactor)).centerCrop().into(thumbnailViewHolder.image, null);
                }
                // The bar is hidden when either time is 0 or less, when the program has not
                // started, or when it has ended. An end equal to now counts as ended.
                if (startDate <= 0 || endDate <= 0 || startDate > currentTime || currentTime >= endDate) {
                    thumbnailViewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    thumbnailViewHolder.progressBar.setVisibility(View.VISIBLE);
                }
                // The quicktime marker shows only when the type equals "quicktime", ignoring case.
                if (TextUtils.isEmpty(programItem.type) || !programItem.type.equalsIgnoreCase("quicktime")) {
                    thumbnailViewHolder.quicktimeView.setVisibility(View.GONE);
                    return;
                } else {
                    thumbnailViewHolder.quicktimeView.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                // The null-entry path clears every text, cancels any pending image load and hides
                // the bar, badge and marker.
                thumbnailViewHolder.titleView.setText("");
                Picasso.with(thumbnailViewHolder.context).cancelRequest(thumbnailViewHolder.image);
                thumbnailViewHolder.image.setImageBitmap(null);
                thumbnailViewHolder.subtitleView.setText("");
                thumbnailViewHolder.captionView.setText("");
                thumbnailViewHolder.progressBar.setVisibility(View.GONE);
                thumbnailViewHolder.statusBadge.setVisibility(View.GONE);
                thumbnailViewHolder.quicktimeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final int getItemCount() {
        return this.programs.size();
    }
}
