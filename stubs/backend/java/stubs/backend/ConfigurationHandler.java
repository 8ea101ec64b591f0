// Part of the stand-in for the app's web services: the profile configuration (CanalService.getConfiguration, ProfileConfig).
package stubs.backend;

import java.io.IOException;

/** GET /configuration/{device}[/][?...]: data/configuration.json, its URLs pointing back at this server. */
final class ConfigurationHandler extends Handler {

    ConfigurationHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/configuration";
    }

    @Override
    void serve(Request request) throws IOException {
        String device = request.segment(0);
        if (device == null || request.segments.size() > 1) {
            request.error(404, "Page introuvable", "No configuration at this address");
        } else if (Request.isTemplate(device)) {
            request.error(400, "Erreur", "The {device} template of the configuration URL was not filled");
        } else {
            request.json(200, Data.fill(backend.data.file("configuration.json"), Data.values(request.base(), null)));
        }
    }
}
