// Part of the stand-in for the app's web services: the tokens BackendServer issues (at login, at authenticate) and checks afterwards.
package stubs.backend;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Issued tokens by kind ("cms" for the session of authenticate, "pass" for the login SDK), each
 * with the facts known when it was issued (device, account, rights, ...).
 */
final class Tokens {

    static final class Session {
        final String kind;
        final String token;
        final Map<String, String> facts;

        Session(String kind, String token, Map<String, String> facts) {
            this.kind = kind;
            this.token = token;
            this.facts = Collections.unmodifiableMap(new HashMap<>(facts));
        }

        String fact(String name) {
            return facts.get(name);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();

    synchronized Session issue(String kind, Map<String, String> facts) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        Session session = new Session(kind, token.toString(), facts);
        sessions.put(session.token, session);
        return session;
    }

    /** The session of that kind for token, or null when the token was never issued (or is another kind). */
    synchronized Session find(String kind, String token) {
        Session session = token == null ? null : sessions.get(token);
        return session != null && session.kind.equals(kind) ? session : null;
    }
}
