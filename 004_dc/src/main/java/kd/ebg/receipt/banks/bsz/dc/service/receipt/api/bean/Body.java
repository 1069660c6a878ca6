/*
 * Wraps one untyped payload object with a plain getter and setter.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

public class Body {
    Object body	;

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
