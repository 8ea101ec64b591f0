/*
 * Callbacks for readiness and for changes in loading state.
 */
package unnamed;

public interface ProgressListener {

    void onReady();

    void onLoadingChanged(boolean isLoading);
}
