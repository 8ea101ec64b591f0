// Stand-in for Google Play services' App Indexing API (AppIndex.API, AppIndex.AppIndexApi; not served): indexes nothing.
package unnamed;

public final class AppIndexing {

    public static final Object API = new Object();

    public static final IndexApi indexApi = new IndexApi();

    public static final class IndexApi {

        public void start(AppIndexClient client, AppIndexAction action) {
        }

        public void end(AppIndexClient client, AppIndexAction action) {
        }
    }
}
