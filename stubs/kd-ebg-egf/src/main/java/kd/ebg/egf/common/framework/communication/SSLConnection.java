package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.util.IOUtils;

/** Stand-in: an HTTPS connection through EBG's SSL proxy, which exchanges whole messages. */
public class SSLConnection extends HttpConnection {
    public SSLConnection(String url, Map<String, String> headers, int timeoutMillis) {
        super(url, headers, timeoutMillis);
    }

    public void sendMsg(OutputStream outputStream, String message) {
        IOUtils.sendFully(outputStream, message);
    }

    public String getResponse(InputStream inputStream) {
        return IOUtils.readFully(inputStream);
    }
}
