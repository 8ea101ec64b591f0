/*
 * Shows ChannelModel.Program entries as tiles whose layout depends on phone versus tablet and grid
 * versus list. Two special rows are recognised by sentinel ids: a loader row with a button and a
 * footer row. setItems replaces the contents and can append a placeholder entry. getItemViewType
 * maps each entry to one of seven type constants, onCreateViewHolder inflates the matching layout
 * and attaches shared listeners, and onBindViewHolder fills the tiles. Taps, long presses and
 * overlay taps recover the holder from the view tag and report the program to ProgramListener,
 * with a 150 ms delay when delayClicks is set.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;


public class ProgramAdapter extends RecyclerView.Adapter {
    private static final String TAG = ProgramAdapter.class.getSimpleName();

    private final Context context;
    private final boolean showPlaceholder;
    public final boolean delayClicks;
    /**
     * -1 is the default. The id is shown as selected only when delayClicks is true.
     */
    public int selectedId = -1;
    public int displayMode;
    public boolean gridMode;

    private final ProgramListener listener;
    private final ArrayList<ChannelModel.Program> items = new ArrayList<>();
    private final SessionHelper helper;

    /**
     * Types 1 to 4 are program tiles (phone grid, tablet grid, phone list, tablet list), 5 is the
     * loader row, and 6 and 7 are the tablet and phone footers.
     */
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;
    private final int viewTypeThree = 3;
    private final int viewTypeFour = 4;
    private final int viewTypeFive = 5;
    private final int viewTypeSix = 6;
    private final int viewTypeSeven = 7;

    public ProgramAdapter(Context context, int displayMode, boolean delayClicks, boolean showPlaceholder, int selectedId, ProgramListener listener) {
        this.context = context;
        this.displayMode = displayMode;
        this.delayClicks = delayClicks;
        this.showPlaceholder = showPlaceholder;
        this.selectedId = selectedId;
        this.listener = listener;
        this.helper = new SessionHelper();
    }

    @Override
    public int getItemViewType(int pos) {
        // -1234 marks the loader row, -1235 the footer row
        if (items.get(pos).id == -1234) {
            return viewTypeFive;
        } else if (items.get(pos).id == -1235) {
            // The footer always uses a grid layout, chosen only by tablet versus phone and never
            // by gridMode.
            if (usesTabletLayout()) return viewTypeSix;
            else return viewTypeSeven;
        } else {
            // For example, a tablet layout with gridMode false gives type 4, the tablet list tile.
            if (usesTabletLayout()) {
                return gridMode ? viewTypeTwo : viewTypeFour;
            } else {
                return gridMode ? viewTypeOne : viewTypeThree;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case viewTypeOne:
                holder = createItemHolder(inflater.inflate(R.layout.live_tile_phone_grid, parent, false));
                break;

            case viewTypeTwo:
                holder = createItemHolder(inflater.inflate(R.layout.live_tile_tablet_grid, parent, false));
                break;

            case viewTypeThree:
                holder = createItemHolder(inflater.inflate(R.layout.live_tile_phone_list, parent, false));
                break;

            case viewTypeFour:
                holder = createItemHolder(inflater.inflate(R.layout.live_tile_tablet_list, parent, false));
                break;

            case viewTypeSix:
                holder = createFooterHolder(inflater.inflate(R.layout.live_tile_tablet_grid, parent, false));
                break;

            case viewTypeSeven:
                holder = createFooterHolder(inflater.inflate(R.layout.live_tile_phone_grid, parent, false));
                break;

            case viewTypeFive:
                // The loader row's button carries its holder as tag and reports onHeaderClick
                // through headerClickListener.
                LayoutInflater layInfl = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vLoader = layInfl.inflate(R.layout.live_list_loader, null);
                holder = new ButtonViewHolder(vLoader);
                ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
                buttonHolder.actionButton.setTag(buttonHolder);
                buttonHolder.actionButton.setOnClickListener(headerClickListener);
                break;

            default:
                // Types outside 1 to 7 are rejected. getItemViewType never returns one.
                throw new IllegalArgumentException("No delegate found");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoTileViewHolder row;
        int type = holder.getItemViewType();
        switch (type) {
            case viewTypeFive:
                ButtonViewHolder footerHolder = (ButtonViewHolder) holder;
                try {
                    // The loader's label is shown only when the loader is the sole row, and hidden
                    // once any other row exists.
                    if (getItemCount() > 1) {
                        footerHolder.label.setVisibility(View.GONE);
                    } else {
                        footerHolder.label.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ErrorUtils.logError(ex);
                }
                break;

            default:
                row = (VideoTileViewHolder) holder;
                try {
                    ChannelModel.Program ch = items.get(position);
                    // The selection highlight applies only in delayClicks mode. Otherwise every
                    // tile is bound as unselected.
                    boolean selected = delayClicks && selectedId == ch.id;
                    row.bindItem(ch, selected);
                } catch (Exception ex) {
                    ErrorUtils.logError(ex);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public final ChannelModel.Program getItem(int position) {
        ChannelModel.Program item = null;
        try {
            item = items.get(position);
        } catch (Exception ignored) {
        }
        return item;
    }

    public final void setItems(ArrayList<ChannelModel.Program> ch) {
        // Skips the work, including the notify, when the new list equals the current contents
        // element by element. The current contents include the appended placeholder when
        // showPlaceholder is set. ch must not be null, because ch.size() is called on it.
        if (!items.equals(ch)) {
            items.clear();
            if (ch.size() > 0) items.addAll(ch);
            if (showPlaceholder) {
                // The same shared PLACEHOLDER instance is appended last on each replacement.
                ChannelModel.Program b = ChannelModel.Program.PLACEHOLDER;
                items.add(b);
            }
            notifyDataSetChanged();
        }
    }

    private VideoTileViewHolder createItemHolder(final View item) {
        final VideoTileViewHolder holder = new VideoTileViewHolder(item);

        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setOnLongClickListener(itemLongClickListener);

        // The overlay image also carries the holder so itemActionListener can find the row's
        // position.
        holder.getOverlayImage().setTag(holder);
        holder.getOverlayImage().setOnClickListener(itemActionListener);

        return holder;
    }

    /**
     * Footer holders get no tag, because footerClickListener needs no position.
     */
    private VideoTileViewHolder createFooterHolder(final View item) {
        VideoTileViewHolder holder = new VideoTileViewHolder(item);
        holder.itemView.setOnClickListener(footerClickListener);
        return holder;
    }

    /**
     * Without delayClicks, the tablet layout follows displayMode == 1 alone. With delayClicks, it
     * follows landscape orientation or screenSizeClass == 1. For example, with delayClicks true,
     * portrait orientation and screenSizeClass 0, phone layouts are used.
     */
    private boolean usesTabletLayout() {
        return (!delayClicks && displayMode == 1)
                || (delayClicks && (ScreenUtils.isLandscape(context) || ScreenUtils.screenSizeClass == 1));
    }

    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onHeaderClick();
        }
    };

    private final View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onFooterClick();
        }
    };

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                VideoTileViewHolder holder = (VideoTileViewHolder) v.getTag();
                final int pos = holder.getAdapterPosition();
                if (listener == null) return;

                final ChannelModel.Program program = items.get(pos);
                // Entries with the loader id are never reported as item taps.
                if (program.id == -1234) return;

                // The program is captured now and delivered 150 ms later through a Handler on the
                // current thread's looper. Exceptions from the listener are swallowed in both
                // branches.
                if (delayClicks) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onItemClick(program);
                            } catch (Exception ignored) {
                            }
                        }
                    }, 150);

                } else {
                    try {
                        listener.onItemClick(items.get(pos));
                    } catch (Exception ignored) {
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private final View.OnClickListener itemActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                VideoTileViewHolder holder = (VideoTileViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                if (listener != null) {

                    if (delayClicks) {
                        // Unlike the item tap, only the position is captured. The list is read
                        // when the delayed call runs, so it gets whatever sits at that index then,
                        // or nothing if the index is out of range.
                        final int position = pos;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onItemAction(items.get(position));
                                } catch (Exception ignored) {
                                }
                            }
                        }, 150);

                    } else {
                        listener.onItemAction(items.get(pos));
                    }
                }

                // The tracking call runs on every overlay tap, even with no listener, and before
                // any delayed action is delivered.
                OmnitureTracker.trackPlayer(context, "Retour debut prod", null, null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            try {
                VideoTileViewHolder holder = (VideoTileViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                ChannelModel.Program program = items.get(pos);
                // The long press is consumed (true) only when it was reported. Otherwise false
                // leaves it unhandled.
                if (listener != null && program.id != -1234) {
                    listener.onItemLongClick(program);
                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    public interface ProgramListener {
        void onHeaderClick();

        void onFooterClick();

        void onItemClick(ChannelModel.Program channel);

        void onItemAction(ChannelModel.Program channel);

        void onItemLongClick(ChannelModel.Program channel);
    }

}
