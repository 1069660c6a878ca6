package kd.ebg.egf.common.framework.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in: an HTTP(S) connection. What is written to its output stream is the request body; reading its
 * input stream sends the request (POST when there is a body, else GET) and gives the response body.
 */
public class HttpConnection implements IConnection {
    private final String url;
    private final Map<String, String> headers;
    private final int timeoutMillis;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private HttpURLConnection connection;

    public HttpConnection(String url, Map<String, String> headers, int timeoutMillis) {
        this.url = url;
        this.headers = headers;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void openConnection() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    @Override
    public OutputStream getOutputStream() {
        return body;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (body.size() > 0) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toByteArray());
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + code + " from " + url);
        }
        return in;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
