// Stand-in for the app's web services (start and profile configuration, geozones, authenticate, pages, images, ...): a small local HTTP server answering from the data set under stubs/backend/data.
package stubs.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One server for every web service the app calls. Each area of the app has its own handler class,
 * registered in {@link #handlers}. Every URL in an answer is built from the request's Host header,
 * so the answers point back at this server whatever name the app used for it.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 8089;

    /**
     * The running HTTP server is kept in the system properties: Robolectric loads test classes once
     * per sandbox, so a static field alone would not see a server started from another sandbox.
     */
    private static final String RUNNING_KEY = "stubs.backend.BackendServer.running";

    private static BackendServer instance;

    final HttpServer server;
    final Data data;
    final Tokens tokens;

    private BackendServer(HttpServer server, Data data, Tokens tokens) {
        this.server = server;
        this.data = data;
        this.tokens = tokens;
    }

    /**
     * The handlers, one per area of the app's web services. An area adds its class here, one line.
     */
    static List<Handler> handlers(BackendServer backend) {
        return Arrays.asList(
                new StartHandler(backend),
                new ConfigurationHandler(backend),
                new GeozoneHandler(backend),
                new AuthenticateHandler(backend),
                new PageHandler(backend),
                new ImageHandler(backend),
                new PassSdkHandler(backend),
                new PersoHandler(backend),
                new MediaHandler(backend),
                new DrmHandler(backend),
                new DetailHandler(backend),
                new TvPagesHandler(backend),
                new MediasHandler(backend),
                new ProgramsHandler(backend),
                new MultiLiveHandler(backend),
                new SearchHandler(backend),
                new LiveTvHandler(backend),
                new StoresHandler(backend),
                new RemoteGridHandler(backend),
                new ScheduleHandler(backend),
                new AdsHandler(backend),
                new NotFoundHandler(backend));
    }

    /**
     * Starts the server on {@link #DEFAULT_PORT} (or the port in the system property
     * "stubs.backend.port"); when it runs already, returns the running one.
     */
    public static BackendServer start() {
        return start(Integer.getInteger("stubs.backend.port", DEFAULT_PORT));
    }

    public static synchronized BackendServer start(int port) {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(RUNNING_KEY);
            if (instance != null && instance.server == running) {
                return instance;
            }
            if (running instanceof HttpServer) {
                instance = new BackendServer((HttpServer) running, null, null);
                return instance;
            }
            try {
                HttpServer server = bind(port);
                BackendServer backend = new BackendServer(server, Data.load(), new Tokens());
                for (Handler handler : handlers(backend)) {
                    server.createContext(handler.path(), handler);
                }
                server.setExecutor(daemonPool());
                server.start();
                System.getProperties().put(RUNNING_KEY, server);
                instance = backend;
                return instance;
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend cannot listen on localhost:" + port, e);
            }
        }
    }

    /**
     * Binds the port; while another process holds it (another test run), waits for it up to two
     * minutes.
     */
    private static HttpServer bind(int port) throws IOException {
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().remove(RUNNING_KEY);
            if (running instanceof HttpServer) {
                ((HttpServer) running).stop(0);
            }
            instance = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://localhost:PORT", the address the app's string resources name. */
    public String baseUrl() {
        return "http://localhost:" + port();
    }

    private static ExecutorService daemonPool() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stand-in-backend");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Runs the server until the process is stopped: `main [port]`. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.backend.port", DEFAULT_PORT);
        BackendServer backend = start(port);
        System.out.println("Stand-in backend on " + backend.baseUrl() + " (data: " + backend.data.dir + ")");
        Thread.currentThread().join();
    }
}
