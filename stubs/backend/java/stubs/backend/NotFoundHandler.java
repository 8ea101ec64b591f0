// Part of the stand-in for the app's web services: every address no other handler serves.
package stubs.backend;

import java.io.IOException;

/** Any path without a handler: 404 with the error body the app reads. */
final class NotFoundHandler extends Handler {

    NotFoundHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/";
    }

    @Override
    void serve(Request request) throws IOException {
        request.error(404, "Page introuvable", "No page at " + request.exchange.getRequestURI().getPath());
    }
}
