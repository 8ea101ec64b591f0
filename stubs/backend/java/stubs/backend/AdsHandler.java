// Part of the stand-in for the app's web services: the ad server (configuration ad.freewheelServerURL, AdFetchTask) and its tracking URLs.
package stubs.backend;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * GET /ads (any query): the ad breaks of data/ads.json, as AdFetchResult reads them;
 * GET /ads/track/{event}: a tracking hit (AdTracker), answered with an empty object.
 */
final class AdsHandler extends Handler {

    AdsHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/ads";
    }

    @Override
    void serve(Request request) throws IOException {
        if ("track".equals(request.segment(0))) {
            request.json(200, new JsonObject());
            return;
        }
        request.json(200, Data.fill(backend.data.object("ads.json"), Data.values(request.base(), null)));
    }
}
