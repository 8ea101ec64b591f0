// Stand-in for the App Indexing client of Google Play services (GoogleApiClient with AppIndex.API, not served): connects to nothing.
package unnamed;

import android.content.Context;

public final class AppIndexClient {

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public AppIndexClient build() {
            return new AppIndexClient();
        }
    }

    public void connect() {
    }

    public void disconnect() {
    }
}
