package bankfronts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in base for a bank's HTTP front machine, over the JDK's HTTP server: each request is answered by
 * {@link #answer}.
 */
public abstract class HttpFront implements Front {
    protected ReceiptFolder folder;
    protected Properties settings;
    private HttpServer server;

    @Override
    public void start(int port, ReceiptFolder folder, Properties settings) throws IOException {
        this.folder = folder;
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                byte[] body = answer(exchange.getRequestURI().toString(), readAll(exchange.getRequestBody()), exchange);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                System.err.println(getClass().getSimpleName() + ": " + e);
                byte[] body = String.valueOf(e).getBytes("UTF-8");
                exchange.sendResponseHeaders(500, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The answer to a request for {@code uri} (path and query) with body {@code body}. */
    protected abstract byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception;

    @Override
    public void stop() {
        server.stop(0);
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
