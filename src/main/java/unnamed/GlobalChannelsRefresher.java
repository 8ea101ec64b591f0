/*
 * Second stage of the global chain: it fetches the feed, or reads the cache when offline, parses
 * it against the manager's channels, then on the main thread stamps the fetch time, replaces
 * channelInfos, sends onLoaded(false) and clears updating.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

final class GlobalChannelsRefresher extends AsyncTask<Void, Void, ArrayList<RankedItem>> {
    final GlobalChannelsLoader loader;

    GlobalChannelsRefresher(GlobalChannelsLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    protected final ArrayList<RankedItem> doInBackground(Void... voids) {
        // Fetch Channel Bytes
        byte[] data = loader.channelManager.fetchGlobalChannelsBytes();
        // Parse all the channel groups
        return loader.channelManager.parseChannels(data);
    }

    @Override
    protected final void onPostExecute(ArrayList<RankedItem> channels) {
        // Update Last Time
        AppPreferences.setLastGlobalChannels(loader.channelManager.context, System.currentTimeMillis());

        // Clear previous and add new
        loader.channelManager.channelInfos.clear();
        loader.channelManager.channelInfos.addAll(channels);

        // Notify listeners
        loader.channelManager.notifyListenersLoaded(false);

        // Reset updating
        loader.channelManager.updating = false;
    }

}
