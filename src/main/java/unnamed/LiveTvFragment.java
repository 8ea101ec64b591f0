/*
 * Lists the live TV programs, either the current or the next ones depending on an argument, and
 * keeps them in step with the shared channel cache. The fragment listens to the cache only while
 * resumed, and each cache callback calls loadPrograms. loadPrograms copies the cache's programs on
 * a background task and swaps them into the inherited list on the UI thread. When program details
 * are enabled, a second serial task then fetches each program's detail image and notifies the
 * player again.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited programs list, playerControl, emptyView, loadTask and httpClient are shared with
 * the base list fragment.
 */
public class LiveTvFragment extends BaseListFragment implements ChannelManager.Listener {
    /**
     * Chooses the next programs rather than the current ones, read from the arguments in onCreate.
     */
    private boolean isNext;
    /**
     * Latest visibility passed to onVisibilityChanged; used to decide whether a reload notifies
     * the player.
     */
    private boolean visible;

    /**
     * Only isNext is written to the arguments; create the fragment through here so onCreate finds
     * the bundle it reads.
     */
    public static LiveTvFragment newInstance(Rubrique page, boolean autoPlay, boolean isNext) {
        LiveTvFragment fragment = new LiveTvFragment();
        Bundle args = new Bundle();
        args.putBoolean("argument_is_next", isNext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reads the flag back; if the key is missing the Bundle returns false, which selects the
        // current programs.
        isNext = args.getBoolean("argument_is_next");
    }

    /**
     * Listens to cache changes only between resume and pause, so a paused fragment does not
     * reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        CacheManager.getInstance(appContext).cache.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheManager.getInstance(appContext).cache.removeListener(this);
    }

    /**
     * Each visibility change asks the cache to load the initial channels.
     */
    @Override
    public final void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        CacheManager.getInstance(appContext).cache.loadInitialChannels();
    }

    private void loadPrograms() {
        // Notify the listener when visible or when nothing is loaded yet
        final boolean notifyListener = visible || programs.size() == 0;

        // Configure the refreshing state
        setLoading(notifyListener);

        // Start the loading in the background
        loadTask = new AsyncTask() {
            @Override
            protected final Object doInBackground(final Object[] params) {
                // The programs are collected into a new list on the background thread; onPostExecute
                // copies them into the shared list on the UI thread.
                final List<ChannelModel.Program> loaded = new ArrayList<>();

                ChannelModel.Program program, newProgram;
                // Get the channel manager
                ChannelManager manager = CacheManager.getInstance(getContext()).cache;

                // Get the programs
                for (ChannelModel.Program representationProgram : isNext ? manager.getNextPrograms() : manager.getCurrentPrograms()) {
                    // Each cache program is rebuilt as a flat copy. Its start time is the parsed
                    // code of the first time index in milliseconds and its duration is that
                    // index's seconds. A missing index, an unparseable code or a missing duration
                    // gives 0, e.g. a program with no time indexes gets start 0 and duration 0.
                    program = representationProgram;

                    // Create the program
                    newProgram = new ChannelModel.Program(program.channelId, program.getTitle(),
                            program.getSubtitle(),
                            program.id,
                            program.timeIndexes != null && program.timeIndexes.size() > 0 && program.timeIndexes.get(0) != null
                                    && ChannelModel.TimeIndex.parseStartTime(program.timeIndexes.get(0).code) != null
                                    ? ChannelModel.TimeIndex.parseStartTime(program.timeIndexes.get(0).code).getTime() : 0L,
                            program.timeIndexes != null && program.timeIndexes.size() > 0 && program.timeIndexes.get(0) != null
                                    && program.timeIndexes.get(0).duration != null
                                    ? program.timeIndexes.get(0).duration.seconds : 0L,
                            program.imageUrl);

                    // Add the program
                    loaded.add(newProgram);
                }

                // Returned to onPostExecute, which replaces the shared list's contents on the UI
                // thread.
                return loaded;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected final void onPostExecute(final Object o) {
                // The list is cleared and refilled in place, so holders of this same list instance
                // see the new programs.
                programs.clear();
                programs.addAll((List<ChannelModel.Program>) o);

                // Notify the listener
                if (playerControl != null && notifyListener)
                    playerControl.onProgramsLoaded(programs);

                // Check if the programs are available
                if (programs == null || programs.size() == 0) {
                    // Show the empty view
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Hide the empty view
                    emptyView.setVisibility(View.GONE);

                    // Check if we need to load the program details image
                    if (FeatureFlags.programDetailsEnabled) {
                        // Load the program details in the background
                        final List<ChannelModel.Program> snapshot = new ArrayList<>(programs);
                        // Works on a copy so the background loop is not iterating the shared list
                        // while a later reload replaces its contents; the serial executor queues
                        // it behind other tasks.
                        new AsyncTask() {
                            @Override
                            protected final Object doInBackground(final Object[] params) {
                                // Load individual program details
                                for (ChannelModel.Program program : snapshot)
                                    loadProgramDetails(getContext(), httpClient, program);

                                // The details are written into the Program objects themselves,
                                // which the shared list also holds.
                                return null;
                            }


                            // Notifies the player again, even if it was not notified before, so it
                            // picks up the new detail images.
                            @Override
                            protected final void onPostExecute(final Object o) {
                                // Notify the listener
                                if (playerControl != null)
                                    playerControl.onProgramsLoaded(programs);
                            }
                        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }

                // Mark the refreshing as done
                setLoading(false);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Load details about a program
     */
    public static void loadProgramDetails(Context context, HttpClient httpClient, ChannelModel.Program program) {
        // Create the program URL
        String programUrl = ConfigHolder.getConfig(context).startItem.apiUrl + program.id;

        // Send the program request
        if (httpClient != null) {
            // Synchronous request, so callers must be off the UI thread; null or empty bytes leave
            // the program unchanged.
            byte[] programBytes = httpClient.sendSync(context, true, programUrl, null, null, 1);

            if (programBytes != null && programBytes.length > 0) {
                DetailPage detailPage = new DetailPage();

                JSONObject jsonData;

                // Decode the details
                try {
                    // Create the page
                    jsonData = new JSONObject(new String(programBytes));
                    // Invalid JSON is swallowed and leaves detailImage as it was; a valid page
                    // with no detail block sets it to null.
                    DetailPage.populateFromJson(detailPage, jsonData);

                    // Configure the image
                    program.detailImage = detailPage.detail != null && detailPage.detail.informations != null ? detailPage.detail.informations.imageUrl : null;
                } catch (JSONException e) {

                }
            }
        }
    }

    @Override
    public final String getPart1() {
        return "Live TV";
    }

    /**
     * The second title part tells the two lists apart.
     */
    @Override
    public final String getPart2() {
        return isNext ? "Voir aussi" : "Mes chaines";
    }

    @Override
    public final String getPart3() {
        return null;
    }

    @Override
    public final String getPart4() {
        return null;
    }

    @Override
    public final int getPartCount() {
        return Constants.TitlePartCount.TWO;
    }

    /**
     * Every cache callback, whether update, load or error, triggers the same reload from whatever
     * the cache now holds.
     */
    @Override
    public final void onUpdated() {
        loadPrograms();
    }

    @Override
    public final void onLoaded(boolean deploy) {
        loadPrograms();
    }

    @Override
    public final void onError(int type) {
        loadPrograms();
    }
}
