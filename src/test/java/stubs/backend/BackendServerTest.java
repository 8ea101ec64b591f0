package stubs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The stand-in backend starts from a test (once, however often it is asked) and answers the start
 * configuration with URLs that point back at it.
 */
public class BackendServerTest {

    @Test
    public void startsOnceAndAnswersTheStartConfiguration() throws Exception {
        BackendServer backend = BackendServer.start();
        assertSame(backend, BackendServer.start());

        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/start/android").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (Reader body = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonArray starts = new JsonParser().parse(body).getAsJsonArray();
            assertEquals(backend.baseUrl() + "/configuration/{device}?version=3",
                    starts.get(0).getAsJsonObject().getAsJsonObject("startItem").get("configurationUrl").getAsString());
        }
    }
}
