/*
 * Shows Channel3 entries as cards with a channel logo plus the title, subtitle, image and air-time
 * progress of the entry's first content item. Entries named "loading" become a loading row. The
 * choice between the list and grid layouts depends only on displayMode. Images load through
 * Picasso at sizes divided by App.scaleFactor. Taps and long presses go through shared listeners
 * that read the holder from the view tag and pass the entry to ProgramCardListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cards for Channel3 entries. A group named "loading" is shown as the loading row.
 */
public final class ProgramCardAdapter extends RecyclerView.Adapter {
    public final ArrayList<Channel3> items = new ArrayList<>();
    private final Context context;
    private final ProgramCardListener listener;
    public int displayMode;

    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;
    private final int viewTypeLoading = 3;

    public ProgramCardAdapter(final Context context, final int displayMode, final ProgramCardListener listener) {
        this.context = context;
        this.displayMode = displayMode;
        this.listener = listener;
    }

    public final void clear() {
        // The size is read before clearing so the removal notice covers every former row.
        int size = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public final int getItemViewType(final int position) {
        Channel3 program = items.get(position);
        // The "loading" check is an exact, case-sensitive name match.
        if (program.name != null && program.name.equals("loading")) {
            return viewTypeLoading;
        } else {
            final boolean landscape = ScreenUtils.isLandscape(context);
            final boolean isLargeScreen = ScreenUtils.screenSizeClass == 1;

            // Both branches return the same value, so only displayMode matters: 1 gives the grid
            // card and any other value gives the list card.
            if (landscape && isLargeScreen) {
                return displayMode == 1 ? viewTypeTwo : viewTypeOne;
            } else {
                return displayMode == 1 ? viewTypeTwo : viewTypeOne;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case viewTypeOne:
                holder = createItemHolder(inflater.inflate(R.layout.mobile__channel_card_list, parent, false));
                break;

            case viewTypeTwo:
                holder = createItemHolder(inflater.inflate(R.layout.mobile__channel_card_grid, parent, false));
                break;

            case viewTypeLoading:
                View vLoader = inflater.inflate(R.layout.content__loading_view, parent, false);
                holder = new EmptyViewHolder(vLoader);
                break;

            default:
                throw new IllegalArgumentException("No delegate found");
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // Any failure while binding, including a holder that is not a TimedTileViewHolder, is
            // swallowed and binding stops there.
            TimedTileViewHolder h = (TimedTileViewHolder) holder;
            Channel3 g = items.get(position);

            // Null, unnamed and loading entries are disabled and cleared so a recycled card shows
            // no stale text, image or progress.
            if (g == null || TextUtils.isEmpty(g.name) || g.name.equals("loading")) {
                h.itemView.setEnabled(false);
                h.titleView.setText("");
                h.backgroundImage.setImageBitmap(null);
                h.subtitleView.setText("");
                h.progressBar.setVisibility(View.GONE);

                return;
            }

            h.itemView.setEnabled(true);
            h.itemView.setAlpha(1.0f);

            // The logo URL is looked up in the shared cache by the entry's epgId.
            String url = CacheManager.getInstance(h.context).cache.getLogoById(g.epgId);

            // The URL is rewritten to request a 160x121 image when it is resizable or when
            // resizing is forced by the flag.
            if (ImageUrlResizer.isResizable(url) || FeatureFlags.forceImageResize) {
                url = ImageUrlResizer.resizeImageUrl(url, h.context, "160x121", true);
            }

            // For example, scaleFactor 2 gives a target of 80x60, since 121 / 2 = 60.5 is
            // truncated by the int cast.
            Picasso.with(h.context).load(url).resize((int) (160.0F / App.scaleFactor), (int) (121.0F / App.scaleFactor)).centerCrop().into(h.thumbnail, null);

            ContentItem content = null;
            if (g.contents != null && g.contents.size() > 0) {
                content = g.contents.get(0);
            }

            // Cards without a first content item, or whose first item has no onClick, show only
            // the logo. Text, background and progress are cleared.
            if (content == null || content.onClick == null) {
                h.titleView.setText("");
                h.backgroundImage.setImageBitmap(null);
                h.subtitleView.setText("");
                h.progressBar.setVisibility(View.GONE);
                return;
            }

            long cur = System.currentTimeMillis();
            // startTime and endTime are in seconds and are converted to milliseconds here.
            long start = content.startTime * 1000L;
            long end = content.endTime * 1000L;

            // The cast applies to the millisecond difference before the division. For example, a
            // 90-minute programme gives 5,400,000 ms and a max of 5400.
            int prgMax = (int) (end - start) / 1000;
            h.progressBar.setMax(prgMax);

            // Seconds elapsed since the start. The value is negative before the start and above
            // max after the end, and ProgressBar clamps it to the 0..max range.
            int prgCur = (int) (cur - start) / 1000;
            h.progressBar.setProgress(prgCur);

            h.titleView.setText(content.title);
            h.subtitleView.setText(content.subtitle);
            Picasso.with(h.context).load(content.imageUrl).resize((int) (320.0F / App.scaleFactor), (int) (180.0F / App.scaleFactor)).centerCrop().into(h.backgroundImage, null);

            // progress stays visible until five minutes after the end
            if (start <= cur && cur < end + 5 * 60 * 1000L) {
                h.progressBar.setVisibility(View.VISIBLE);
            } else {
                h.progressBar.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private TimedTileViewHolder createItemHolder(final View item) {
        TimedTileViewHolder holder = new TimedTileViewHolder(item);

        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);

        return holder;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                TimedTileViewHolder holder = (TimedTileViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                Channel3 program = items.get(pos);
                // Loading rows never reach this listener, since only createItemHolder attaches it.
                if (listener != null) listener.onItemClick(program);

            } catch (Exception ignored) {
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            try {
                TimedTileViewHolder holder = (TimedTileViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                Channel3 program = items.get(pos);
                if (listener != null) listener.onItemLongClick(program);

            } catch (Exception ignored) {
            }
            // Always consumes the long press, even with no listener or after an exception, so it
            // never also triggers a normal tap.
            return true;
        }
    };

    public interface ProgramCardListener {
        void onItemClick(Channel3 program);

        void onItemLongClick(Channel3 program);
    }
}
