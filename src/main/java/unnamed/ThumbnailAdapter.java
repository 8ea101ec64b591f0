/*
 * Shows ContentItem thumbnails in a RecyclerView. Each row loads the item's image URL through
 * Picasso into a scaled, center-cropped target, and a tap reports the item at the holder's current
 * position to ThumbnailListener. items is public and filled by the caller, who must notify the
 * adapter of changes.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class ThumbnailAdapter extends RecyclerView.Adapter {
    private final ThumbnailListener listener;

    public final ArrayList<ContentItem> items = new ArrayList<>();

    public ThumbnailAdapter(final ThumbnailListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.mobile__thumbnail_item, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);

        // The holder is kept as the view's tag so the shared click listener can find the row's
        // position.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickListener);

        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ContentItem ch = items.get(position);
            ImageViewHolder h = (ImageViewHolder) holder;

            // A null entry skips the image load entirely.
            if (ch != null) {
                String imgURL = ch.getImageUrl(h.image.getContext(), false);
                // The target size is 160x121 divided by App.scaleFactor. For example, a ratio of
                // 0.5 requests 320x242.
                Picasso.with(h.itemView.getContext()).load(imgURL).resize((int) (160.0F / App.scaleFactor), (int) (121.0F / App.scaleFactor)).centerCrop().into(h.image, null);
            }
        } catch (Exception e) {
            Log.w("ThumbnailAdapter", "Failed to bind thumbnail", e);
            // On failure the pending request is cancelled and the image cleared, so a recycled
            // holder does not later show a thumbnail loaded for another item.
            if (holder instanceof ImageViewHolder) {
                Picasso.with(holder.itemView.getContext()).cancelRequest(((ImageViewHolder) holder).image);
                ((ImageViewHolder) holder).image.setImageDrawable(null);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ImageViewHolder holder = (ImageViewHolder) v.getTag();
                // During a pending layout change this can be -1. items.get then throws, and the
                // catch drops the tap.
                int pos = holder.getAdapterPosition();
                ContentItem content = items.get(pos);
                if (listener != null) listener.onItemClick(content);

            } catch (Exception ignored) {
            }
        }
    };

    public interface ThumbnailListener {
        void onItemClick(ContentItem content);
    }
}
