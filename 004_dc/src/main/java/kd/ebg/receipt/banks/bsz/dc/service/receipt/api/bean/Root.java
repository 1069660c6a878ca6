/*
 * Generic holder pairing one message header with one message body, so each request or response
 * type plugs in its own header and body classes.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

/**
 * 报文根节点：报文头 + 报文体
 */
public class Root<H, B> {
    H header;
    B body;

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public B getBody() {
        return body;
    }

    public void setBody(B body) {
        this.body = body;
    }
}
