/*
 * Reuses the live channel list as a single-column zap list for the player. The adapter is a
 * ProgramListAdapter2 seeded with initialChannel, the header position is not saved, and clicks and
 * toggles go to a ChannelListener instead of starting activities. After the first channel update
 * the list's second child points at initialChannel's row; later normal updates reset it to the
 * first row. zapToAdjacentChannel builds the cache's channel order and picks the neighbour,
 * wrapping at both ends.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class PlayerZapFragment extends LiveChannelGridFragment implements ChannelListAdapter2.ChannelListListener {
    public static PlayerZapFragment newInstance() {
        // Takes no arguments, so clickItem stays null and nothing loads until setClickItem; the
        // caller assigns listener and initialChannel directly.
        return new PlayerZapFragment();
    }

    public interface ChannelListener {
        void onChannelSelected(ChannelModel.Program program);
        void onChannelZapped(ChannelModel.Program program, boolean next);
    }

    private boolean initialFocusDone = false;
    ChannelListener listener;
    /**
     * Must be set before the adapter is created and before the first channel update, both of which
     * read it.
     */
    ChannelModel.Program initialChannel;

    @Override
    public final void onViewCreated(View view, @Nullable Bundle args) {
        super.onViewCreated(view, args);
        // Keeps the list's other padding but sets the bottom to 0.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), 0);
    }

    /**
     * Left empty so the zap list never writes the header position to preferences.
     */
    @Override
    protected final void saveSelectedPosition(int pos) {

    }

    @Override
    public final void onItemClicked(Object item) {
        if (listener != null) {
            listener.onChannelSelected((ChannelModel.Program) item);
        }
    }

    @Override
    public final void onItemSelected(View view, Object item, int position) {
        // Marking the hint as shown first suppresses the start-over toast here; the position is
        // then recorded for the list's second child.
        hintShown = true;
        super.onItemSelected(view, item, position);
        recyclerView.putChildIndex(1, position);
    }

    @Override
    public final void onItemToggled(Object item, boolean checked) {
        if (listener != null) {
            listener.onChannelZapped((ChannelModel.Program) item, checked);
        }
        PlayerAnalytics.sendStartover("player zap list", ((ChannelModel.Program) item).getTitle());
    }

    /**
     * On gaining focus, requests focus at child 1 when there are items, else at child 0. Losing
     * focus goes to the base handler, which acts only on gain.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            int itemsCount = adapter.items == null ? 0 : adapter.items.size();
            if (itemsCount > 0) {
                recyclerView.requestFocusAt(1);
            } else {
                recyclerView.requestFocusAt(0);
            }
        } else {
            super.onFocusChange(v, hasFocus);
        }
    }

    @Override
    protected final ItemAdapter createAdapter() {
        // listener3 routes the adapter's extra callbacks here, and firstPlayedProgram takes
        // initialChannel as it is at creation.
        final ProgramListAdapter2 result = new ProgramListAdapter2();
        result.listener3 = this;
        result.firstPlayedProgram = initialChannel;
        return result;
    }

    @Override
    protected final RecyclerView.LayoutManager createLayoutManager() {
        // A single-column list instead of the grid.
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected final int getSpacing() {
        return -1;
    }

    /**
     * Updates the rows, then sets the row index for the list's second child.
     */
    @Override
    protected final void updateChannels(CatalogPage epgPage, boolean scrollwn, boolean forceReload) {
        super.updateChannels(epgPage, scrollwn, forceReload);
        // A normal update resets the remembered row to 0, while forced refreshes keep it.
        if (!forceReload) {
            recyclerView.putChildIndex(1, 0);
        }
        // Only the first update jumps to the row whose channelId equals initialChannel's; with no
        // match the index stays as set above.
        if (!initialFocusDone) {
            initialFocusDone = true;
            List<Object> prgms = adapter.items;
            for (int i = 0; i < prgms.size(); ++ i) {
                if (((ChannelModel.Program) prgms.get(i)).channelId == initialChannel.channelId) {
                    recyclerView.putChildIndex(1, i);
                    break;
                }
            }
        }
    }

    @Override
    protected final void showChannels(CatalogPage epgPage, boolean keep) {
        super.showChannels(epgPage, keep);
        // keep false resets the row to 0, as in updateChannels.
        if (!keep) {
            recyclerView.putChildIndex(1, 0);
        }
        if (!initialFocusDone) {
            initialFocusDone = true;
            List<Object> prgms = adapter.items;
            for (int i = 0; i < prgms.size(); ++ i) {
                if (((ChannelModel.Program) prgms.get(i)).channelId == initialChannel.channelId) {
                    recyclerView.putChildIndex(1, i);
                    break;
                }
            }
        }
    }

    /**
     * For each cached channel in order, uses its current program if any. Otherwise, for a
     * non-program-centric header with contents loaded, it builds a row from the first catalog
     * entry or a bare channel row. The neighbour of the matching channel is then passed to
     * onItemClicked.
     */
    final void zapToAdjacentChannel(ChannelModel.Program program, boolean forward) {
        List<Object> items = new ArrayList<>();
        int selected = -1;
        ChannelManager cache = CacheManager.getInstance(getContext()).cache;

        ArrayList<ChannelModel.Program> pgms = cache.getCurrentPrograms();
        final int prgmsSize = pgms.size();
        for (int i = 0; i < cache.channels.size(); ++ i) {
            boolean included = false;
            ChannelInfo2 chan = cache.channels.get(i);
            for (int j = 0; j < prgmsSize; ++ j) {
                ChannelModel.Program pgm = pgms.get(j);
                if (pgm.channelId == chan.id) {
                    included = true;
                    items.add(pgm);
                    if (program.channelId == pgm.channelId) {
                        selected = items.size() - 1;
                    }
                    break;
                }
            }
            // Channels already covered, or with no catalog to fall back to, are skipped.
            if (included || selectedItem == null || selectedItem.programCentric || contents == null) {
                continue;
            }

            // Channels without a current program fall back to the loaded catalog page
            List<Channel3> catalogChannels = ((CatalogPage) contents).channels;
            for (int j = 0; j < catalogChannels.size(); ++ j) {
                Channel3 pgmGroup = catalogChannels.get(j);
                if (pgmGroup.epgId == chan.id) {
                    if (pgmGroup.contents.size() > 0) {
                        ContentItem data = pgmGroup.contents.get(0);
                        // startTime is multiplied by 1000, while the duration uses the raw
                        // difference of end and start.
                        items.add(new ChannelModel.Program(pgmGroup.epgId, data.title, data.subtitle,
                                Long.valueOf(data.idDiffusion), data.startTime * 1_000L,
                                data.endTime - data.startTime, data.imageUrl, data.getOnClickType(), data.getOnClickPicto()));
                        if (program.channelId == chan.id) {
                            selected = items.size() - 1;
                        }
                    } else {
                        items.add(new ChannelModel.Program(chan.id, chan.name, "", 0L, 0L, 0L, null));
                        if (program.channelId == chan.id) {
                            selected = items.size() - 1;
                        }
                    }
                    break;
                }
            }
        }

        // Nothing happens when the current channel is not in the list. Example: with 5 items, 4
        // forward goes to 0 and 0 backward goes to 4.
        if (selected >= 0) {
            if (forward) {
                if (selected == items.size() - 1) {
                    onItemClicked(items.get(0));
                } else {
                    onItemClicked(items.get(selected + 1));
                }
            } else {
                if (selected == 0) {
                    onItemClicked(items.get(items.size() - 1));
                } else {
                    onItemClicked(items.get(selected - 1));
                }
            }
        }
    }
}
