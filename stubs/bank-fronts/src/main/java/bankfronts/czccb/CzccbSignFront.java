package bankfronts.czccb;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;

/**
 * Stand-in for the INFOSEC sign server that CZCCB's client calls (Content-type INFOSEC_SIGN/1.0): it signs the
 * posted text (UTF-8) and answers, in GBK, {@code <result><code>0</code><sign>…</sign></result>}. The bank stand-in
 * checks the signature with {@link #sign}.
 */
public class CzccbSignFront extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        if (!"INFOSEC_SIGN/1.0".equals(exchange.getRequestHeaders().getFirst("Content-type"))) {
            return "<result><code>-1</code><msg>不支持的请求类型</msg></result>".getBytes("GBK");
        }
        return ("<result><code>0</code><sign>" + sign(new String(body, StandardCharsets.UTF_8)) + "</sign></result>").getBytes("GBK");
    }

    /** The signature of a text: the Base64 of its SHA-256 digest (UTF-8). */
    static String sign(String text) throws Exception {
        // The signature is an unkeyed SHA-256 digest that anyone can recompute, unlike the real
        // sign server, which signs with its private key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }
}
