package cosmic.host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.framework.communication.util.IOUtils;

/**
 * Stand-in for the Cosmic OpenAPI that the receipt upload calls when isUseOpenApi is false:
 * {@code <context>/api/getAppToken.do} and {@code <context>/api/login.do} issue tokens, and
 * {@code <context>/attachment/upload.do?access_token=...} stores the multipart "file" under the file-service folder
 * at the path given in "url", and answers {"status":"success","url":path}.
 */
public class OpenApi {
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    /** Serves on the port; false when another host process serves it already. */
    public static boolean start(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (java.net.BindException e) {
            return false;
        }
        server.createContext("/", OpenApi::handle);
        server.start();
        return true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = IOUtils.readBytes(exchange.getRequestBody());
        JSONObject reply = new JSONObject();
        // The request body is never checked here, so any caller gets a token. The Cosmic OpenAPI
        // checks the app id, secret and account before it issues one.
        if (path.endsWith("/api/getAppToken.do") || path.endsWith("/api/login.do")) {
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            JSONObject data = new JSONObject();
            data.put(path.endsWith("getAppToken.do") ? "app_token" : "access_token", token);
            reply.put("data", data);
        } else if (path.endsWith("/attachment/upload.do") && TOKENS.contains(query(exchange, "access_token"))) {
            String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
            String url = new String(part(body, boundary, "url"), StandardCharsets.UTF_8);
            Path target = Paths.get(System.getProperty("kd.bos.fileservice.root")).resolve(url);
            Files.createDirectories(target.getParent());
            Files.write(target, part(body, boundary, "file"));
            reply.put("status", "success");
            reply.put("url", url);
        } else {
            reply.put("status", "fail");
            reply.put("message", "unknown request or token: " + exchange.getRequestURI());
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String query(HttpExchange exchange, String name) {
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&+")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The content of the multipart form field {@code name}. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new IllegalArgumentException("no form field " + name);
    }
}
