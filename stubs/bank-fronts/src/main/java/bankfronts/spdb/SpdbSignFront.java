package bankfronts.spdb;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;

/**
 * Stand-in for SPDB's sign server (bisafe/NCSafe, INFOSEC over HTTP, GBK). Content-Type INFOSEC_SIGN/1.0 signs the
 * body text: {@code <result>0</result>} and {@code <sign>} base64(SHA-256 digest + text). INFOSEC_VERIFY_SIGN/1.0
 * checks such a signature: {@code <result>0</result>} and {@code <sic>} the signed text, or a non-zero result.
 */
public class SpdbSignFront extends HttpFront {
    static final Charset GBK = Charset.forName("GBK");

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, GBK);
        String reply;
        if ("INFOSEC_SIGN/1.0".equals(type)) {
            reply = "<result>0</result><sign>" + sign(text) + "</sign>";
        } else if ("INFOSEC_VERIFY_SIGN/1.0".equals(type)) {
            String plain = verify(text);
            reply = plain == null ? "<result>-1</result><info>签名验证失败</info>" : "<result>0</result><sic>" + plain + "</sic>";
        } else {
            reply = "<result>-2</result><info>不支持的请求类型" + type + "</info>";
        }
        return ("<?xml version=\"1.0\" encoding=\"GBK\"?><html><head>" + reply + "</head></html>").getBytes(GBK);
    }

    /** The signature of a text: base64 of its SHA-256 digest followed by the text's GBK bytes. */
    static String sign(String text) throws Exception {
        byte[] content = text.getBytes(GBK);
        // No key is used, so any text with its SHA-256 digest in front verifies here, unlike the
        // bank's sign server, which signs with a certificate.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
        byte[] signed = Arrays.copyOf(digest, digest.length + content.length);
        System.arraycopy(content, 0, signed, digest.length, content.length);
        return Base64.getEncoder().encodeToString(signed);
    }

    /** The signed text, or null when the signature does not hold. */
    static String verify(String signature) throws Exception {
        byte[] signed;
        try {
            signed = Base64.getDecoder().decode(signature.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (signed.length < 32) {
            return null;
        }
        byte[] content = Arrays.copyOfRange(signed, 32, signed.length);
        boolean holds = MessageDigest.isEqual(Arrays.copyOf(signed, 32), MessageDigest.getInstance("SHA-256").digest(content));
        return holds ? new String(content, GBK) : null;
    }
}
