package bankfronts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Stand-in base for a bank's TCP front machine: one request per connection; the answer is written and the connection
 * closed.
 */
public abstract class TcpFront implements Front {
    protected ReceiptFolder folder;
    protected Properties settings;
    private ServerSocket server;

    @Override
    public void start(int port, ReceiptFolder folder, Properties settings) throws IOException {
        this.folder = folder;
        this.settings = settings;
        server = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), getClass().getSimpleName());
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, getClass().getSimpleName() + "-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            handle(s.getInputStream(), s.getOutputStream());
            s.getOutputStream().flush();
        } catch (Exception e) {
            System.err.println(getClass().getSimpleName() + ": " + e);
        }
    }

    /** Reads one request from {@code in} and writes the answer to {@code out}. */
    protected abstract void handle(InputStream in, OutputStream out) throws Exception;

    @Override
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads exactly {@code n} bytes. */
    protected static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buffer = new byte[n];
        int read = 0;
        while (read < n) {
            int r = in.read(buffer, read, n - read);
            if (r < 0) {
                throw new IOException("request ended after " + read + " of " + n + " bytes");
            }
            read += r;
        }
        return buffer;
    }

    /** Reads until the text read so far (in {@code charset}) ends with {@code end}. */
    protected static String readUntil(InputStream in, String end, String charset) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            buffer.write(b);
            if (b == end.charAt(end.length() - 1) && new String(buffer.toByteArray(), charset).endsWith(end)) {
                break;
            }
        }
        return new String(buffer.toByteArray(), charset);
    }
}
