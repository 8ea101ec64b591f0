// Part of the stand-in for the app's web services: base class of the per-area handlers of BackendServer.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * One area of the web services, served under {@link #path()}. Errors thrown while serving come
 * back as HTTP 500 with an error body.
 */
abstract class Handler implements HttpHandler {

    final BackendServer backend;

    Handler(BackendServer backend) {
        this.backend = backend;
    }

    /** Context path, e.g. "/start"; the handler gets every request under it. */
    abstract String path();

    abstract void serve(Request request) throws IOException;

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange, path());
        try {
            if (!request.underContext) {
                request.error(404, "Page introuvable", "No page at " + exchange.getRequestURI().getPath());
            } else {
                serve(request);
            }
        } catch (RuntimeException e) {
            request.error(500, "Erreur", e.toString());
        } finally {
            exchange.close();
        }
    }
}
