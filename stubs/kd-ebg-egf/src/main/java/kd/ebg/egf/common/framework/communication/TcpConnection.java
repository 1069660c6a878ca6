package kd.ebg.egf.common.framework.communication;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in: a plain TCP connection. Closing its output stream ends the request (half-close), so the bank
 * can still answer; closing its input stream closes the socket.
 */
public class TcpConnection implements IConnection {
    protected final String ip;
    protected final int port;
    protected final int timeoutMillis;
    protected Socket socket;

    public TcpConnection(String ip, int port, int timeoutMillis) {
        this.ip = ip;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void openConnection() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), timeoutMillis);
        socket.setSoTimeout(timeoutMillis);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new FilterOutputStream(socket.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                out.flush();
                if (!socket.isClosed() && !socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
            }
        };
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FilterInputStream(socket.getInputStream()) {
            @Override
            public void close() throws IOException {
                socket.close();
            }
        };
    }

    @Override
    public String getUrl() {
        return "tcp://" + ip + ":" + port;
    }
}
