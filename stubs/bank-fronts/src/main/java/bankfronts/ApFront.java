package bankfronts;

import java.io.InputStream;
import java.io.OutputStream;

import org.jdom2.Element;

/**
 * Stand-in base for a bank's cash-management front machine of the CMS "ap" protocol over TCP, GBK: each message is
 * a 10-digit length, "00" and {@code <ap><head/><body/></ap>}. The head of the answer carries succ_flag, ret_code
 * and ret_info.
 */
public abstract class ApFront extends TcpFront {
    protected static final String CHARSET = "GBK";

    /** Fills the body of the answer to {@code trCode}; a refusal is thrown as {@link Refusal}. */
    protected abstract void answer(String trCode, Element body, Element replyBody) throws Exception;

    @Override
    protected void handle(InputStream in, OutputStream out) throws Exception {
        int length = Integer.parseInt(new String(readN(in, 10), CHARSET).trim());
        String message = new String(readN(in, length), CHARSET);
        Element request = Xml.parse(message.substring(message.indexOf('<')));
        String trCode = request.getChild("head").getChildTextTrim("tr_code");
        Element reply = new Element("ap");
        Element replyHead = Xml.add(reply, "head", null);
        Xml.add(replyHead, "tr_code", trCode);
        Element replyBody = new Element("body");
        String[] status = {"0", "0000", "交易成功"};
        try {
            answer(trCode, request.getChild("body"), replyBody);
        } catch (Refusal e) {
            status = new String[]{"1", e.code, e.getMessage()};
            replyBody.removeContent();
        }
        Xml.add(replyHead, "succ_flag", status[0]);
        Xml.add(replyHead, "ret_code", status[1]);
        Xml.add(replyHead, "ret_info", status[2]);
        reply.addContent(replyBody);
        String xml = Xml.toString(reply, CHARSET, false);
        out.write((String.format("%010d", xml.getBytes(CHARSET).length + 2) + "00" + xml).getBytes(CHARSET));
    }

    /** The bank's refusal of a request, with its error code. */
    protected static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
