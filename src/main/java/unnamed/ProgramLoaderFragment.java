/*
 * Builds the inherited recent-items view, then loads details for each program in filteredItems on
 * a background thread through LiveTvFragment.loadProgramDetails. When every load has returned, it
 * redraws the adapter with the same list and the current selectedIndex.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ProgramLoaderFragment extends RecentItemsFragment {

    HttpClient dataStore = new HttpClient();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        synchronized (filteredItems) {
            // SERIAL_EXECUTOR is the process-wide serial queue, so this load waits behind any
            // other AsyncTask already queued on it. onPostExecute runs on the main thread, which
            // is where the adapter may be touched.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    for (ChannelModel.Program item : filteredItems) {
                        LiveTvFragment.loadProgramDetails(getContext(), dataStore, item);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    adapter.update(filteredItems, false, selectedIndex);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        return view;
    }
}
