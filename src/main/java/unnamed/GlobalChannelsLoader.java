/*
 * First stage of the global channel chain: on a background thread it parses the cached global
 * channels file, then on the main thread replaces channelInfos, sends onLoaded(true) and starts
 * GlobalChannelsRefresher for a network fetch. It leaves updating set; the refresher clears it.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

final class GlobalChannelsLoader extends AsyncTask<Void, Void, ArrayList<RankedItem>> {
    final ChannelManager channelManager;

    GlobalChannelsLoader(ChannelManager channelManager) {
        super();
        this.channelManager = channelManager;
    }

    @Override
    protected final ArrayList<RankedItem> doInBackground(Void... voids) {
        // Read Cache
        byte[] data = channelManager.readGlobalCache();
        // Parse all the channel groups
        return channelManager.parseChannels(data);
    }

    @Override
    protected final void onPostExecute(ArrayList<RankedItem> channels) {
        // Clear previous and add new
        channelManager.channelInfos.clear();
        // A missing or empty cache gives an empty list, which empties channelInfos until the
        // refresher's result arrives.
        channelManager.channelInfos.addAll(channels);

        // Notify listeners
        channelManager.notifyListenersLoaded(true);

        // Refresh Channels ...
        channelManager.channelsTask = new GlobalChannelsRefresher(this);
        try {
            channelManager.channelsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            channelManager.channelsTask = new GlobalChannelsRefresher(this);
            channelManager.channelsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

}
