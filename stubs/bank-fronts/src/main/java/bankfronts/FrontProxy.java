package bankfronts;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for Kingdee's front proxy program (前置机代理程序): JSON over HTTP.
 * {"type":"list","path":dir,"name":part[,"fileType"|"suffix":ext]} gives {"files":[names]} of the files below dir;
 * {"type":"content","path":dir,"name":file} gives {"data":base64}; {"type":"size",...} gives {"size":"bytes"}.
 */
public class FrontProxy extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        String path = request.getString("path");
        String name = request.getString("name");
        String suffix = request.getString("fileType") != null ? request.getString("fileType") : request.getString("suffix");
        JSONObject reply = new JSONObject();
        switch (request.getString("type")) {
            case "content":
                Path file = folder.find(path, name);
                if (file == null) {
                    throw new IllegalArgumentException("no file " + name + " below " + path);
                }
                reply.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
                break;
            case "size":
                long size = 0;
                for (Path p : matching(path, name, suffix)) {
                    size += Files.size(p);
                }
                reply.put("size", String.valueOf(size));
                break;
            default:
                reply.put("files", ReceiptFolder.names(matching(path, name, suffix)));
        }
        return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private List<Path> matching(String path, String name, String suffix) {
        List<Path> files = folder.search(path, name);
        if (suffix != null && !suffix.isEmpty()) {
            files.removeIf(p -> !p.getFileName().toString().toLowerCase().endsWith(suffix.toLowerCase()));
        }
        return files;
    }
}
