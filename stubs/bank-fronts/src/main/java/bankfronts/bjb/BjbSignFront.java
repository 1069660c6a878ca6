package bankfronts.bjb;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;

/**
 * Stand-in for the sign server that BJB (北京银行) logins go through (Content-Type INFOSEC_SIGN/1.0): the body is
 * signed with its data attached, answered as {@code <result><sign>base64(data).base64(SHA-256(data))</sign></result>}.
 */
public class BjbSignFront extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        if (!"INFOSEC_SIGN/1.0".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
            return "<result><error>unsupported content type</error></result>".getBytes(StandardCharsets.UTF_8);
        }
        // The sign here is the data plus its SHA-256 digest, with no key, unlike a real signature.
        String sign = Base64.getEncoder().encodeToString(body) + "."
                + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body));
        return ("<result><sign>" + sign + "</sign></result>").getBytes(StandardCharsets.UTF_8);
    }

    /** The signed data, if the signature is one of this server's; else null. */
    static byte[] verify(String sign) throws Exception {
        String[] parts = sign.split("\\.");
        if (parts.length != 2) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(parts[0]);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        return MessageDigest.isEqual(digest, Base64.getDecoder().decode(parts[1])) ? data : null;
    }
}
