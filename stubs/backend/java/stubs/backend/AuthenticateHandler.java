// Part of the stand-in for the app's web services: authenticate (CanalService.getAuthenticate, AuthInfo), which opens a session and gives the menu tree.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /authenticate/{device}/{authenticateVersion}[/{passToken}]?highResolution=1[&geozone=..][&isAuthenticated=0|1]
 * [&macros=[..]][&micros=[..]] (the query PassUrlBuilder builds); an optional passToken (path segment,
 * header or parameter) must be one the login service issued, and then the account's rights come from it.
 * Issues a session token ("cms") and answers the menu of data/menu.json that fits the caller
 * (anonymous, logged in, subscriber), its URLs carrying that token.
 */
final class AuthenticateHandler extends Handler {

    AuthenticateHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/authenticate";
    }

    @Override
    void serve(Request request) throws IOException {
        String device = request.segment(0);
        String version = request.segment(1);
        if (device == null || version == null || request.segments.size() > 3) {
            request.error(404, "Page introuvable", "No authenticate service at this address");
            return;
        }
        if (Request.isTemplate(device) || Request.isTemplate(version) || Request.isTemplate(request.segment(2))) {
            request.error(400, "Erreur", "The {device}/{authenticateVersion}/{passToken} templates were not filled");
            return;
        }
        String zone = request.param("geozone");
        if (zone != null && !GeozoneHandler.isKnownZone(backend.data, zone)) {
            request.error(400, "Erreur", "Unknown geozone " + zone);
            return;
        }
        boolean authenticated = "1".equals(request.param("isAuthenticated"));
        String macros = unbracket(request.param("macros"));
        String passToken = request.segment(2) != null ? request.segment(2)
                : request.header("passToken") != null ? request.header("passToken") : request.param("passToken");
        String passId = null;
        if (passToken != null) {
            Tokens.Session pass = backend.tokens.find("pass", passToken);
            if (pass == null) {
                request.error(401, "Session expirée", "Unknown pass token");
                return;
            }
            authenticated = true;
            macros = pass.fact("macros") != null ? pass.fact("macros") : macros;
            passId = pass.fact("passId");
        }

        Map<String, String> facts = new HashMap<>();
        facts.put("device", device);
        facts.put("authenticated", authenticated ? "1" : "0");
        facts.put("subscriber", isSubscriber(authenticated, macros) ? "1" : "0");
        facts.put("macros", macros == null ? "" : macros);
        if (zone != null) {
            facts.put("zone", zone);
        }
        if (passId != null) {
            facts.put("passId", passId);
        }
        Tokens.Session session = backend.tokens.issue("cms", facts);

        JsonObject answer = new JsonObject();
        answer.addProperty("token", session.token);
        answer.add("arborescence", Data.fill(menuFor(session), Data.values(request.base(), session.token)));
        JsonObject settings = new JsonObject();
        settings.addProperty("forceBootOnStartPage", false);
        answer.add("settings", settings);
        answer.add("startupNotifications", new JsonArray());
        request.json(200, answer);
    }

    /** A subscriber is a logged-in caller holding one of the macro eligibilities data/accounts.json names. */
    private boolean isSubscriber(boolean authenticated, String macros) {
        JsonObject accounts = backend.data.object("accounts.json");
        if (!authenticated || macros == null || accounts == null || !accounts.has("subscriberMacros")) {
            return false;
        }
        List<String> held = new ArrayList<>();
        for (String macro : macros.split(",")) {
            held.add(macro.trim());
        }
        for (JsonElement macro : accounts.getAsJsonArray("subscriberMacros")) {
            if (held.contains(macro.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The menu items visible to the session ("visibleWhen": anonymous, authenticated or subscriber), without that key. */
    private JsonArray menuFor(Tokens.Session session) {
        JsonArray menu = new JsonArray();
        for (JsonElement element : backend.data.object("menu.json").getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (Catalog.isVisible(Data.string(item, "visibleWhen"), session)) {
                JsonObject copy = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
                    if (!entry.getKey().equals("visibleWhen")) {
                        copy.add(entry.getKey(), entry.getValue());
                    }
                }
                menu.add(copy);
            }
        }
        return menu;
    }

    /** "[A,B]" gives "A,B"; null stays null. */
    private static String unbracket(String list) {
        if (list != null && list.startsWith("[") && list.endsWith("]")) {
            return list.substring(1, list.length() - 1);
        }
        return list;
    }
}
