// Part of the stand-in for the app's web services: the channel grid of the remote ("remoteGrid" page, MenuRecyclerFragment).
package stubs.backend;

import java.io.IOException;

/** GET /remotegrid?...: data/remote-grid.json, the channels a tap zaps the paired box to. */
final class RemoteGridHandler extends Handler {

    RemoteGridHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/remotegrid";
    }

    @Override
    void serve(Request request) throws IOException {
        request.json(200, Data.fill(backend.data.file("remote-grid.json"), Data.values(request.base(), null)));
    }
}
