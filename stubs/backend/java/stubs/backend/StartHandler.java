// Part of the stand-in for the app's web services: the start configuration (CanalService.getStart), a list whose first entry the app uses.
package stubs.backend;

import java.io.IOException;

/** GET /start/{device}: data/start.json, its URLs pointing back at this server. */
final class StartHandler extends Handler {

    StartHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/start";
    }

    @Override
    void serve(Request request) throws IOException {
        String device = request.segment(0);
        if (device == null || request.segments.size() > 1) {
            request.error(404, "Page introuvable", "No start configuration at this address");
        } else if (Request.isTemplate(device)) {
            request.error(400, "Erreur", "The {device} template of the start URL was not filled");
        } else {
            request.json(200, Data.fill(backend.data.file("start.json"), Data.values(request.base(), null)));
        }
    }
}
