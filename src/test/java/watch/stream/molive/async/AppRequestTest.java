/*
 * Checks the HTTP POST that AppRequest sends, using a local server on a free port. The server
 * records each request's method, Content-Type, token header and body, then answers with a fixed
 * JSON body: status 200, or 500 when the path ends in /fail. request builds an AppRequest with a
 * fixed URL and token, and doInBackground is called directly on the test thread, so each call
 * returns only after the exchange.
 */
package watch.stream.molive.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AppRequestTest {

    @Test
    public void postsABlankJsonBodyWithTheTokenAndGivesNullOnAnErrorStatus() throws Exception {
        // Slots for method with content type, token header and body, filled in by the server's
        // handler.
        final String[] seen = new String[3];
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type");
            seen[1] = exchange.getRequestHeaders().getFirst("token");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
            }
            seen[2] = body.toString("UTF-8");
            boolean fail = exchange.getRequestURI().getPath().endsWith("/fail");
            byte[] answer = "{\"ackCode\":1}".getBytes("UTF-8");
            // Both answers have the same body and differ only in status, so a null result can come
            // only from the status.
            exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertEquals("{\"ackCode\":1}", request(base + "ok").doInBackground());
            assertEquals("POST application/json; charset=utf-8", seen[0]);
            assertEquals("secret", seen[1]);
            // The body sent is a single space.
            assertEquals(" ", seen[2]);
            assertNull(request(base + "fail").doInBackground());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Overrides only the URL and the token, so the request goes to the local server carrying the
     * token secret.
     */
    private static AppRequest request(final String url) {
        return new AppRequest(RuntimeEnvironment.getApplication()) {
            @Override
            public String getApiUrl() {
                return url;
            }

            @Override
            public String getToken() {
                return "secret";
            }
        };
    }
}
