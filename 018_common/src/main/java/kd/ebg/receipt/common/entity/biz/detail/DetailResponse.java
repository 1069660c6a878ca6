/*
 * Extends the base response with a single DetailResponseBody payload, which is null until setBody
 * is called.
 */
package kd.ebg.receipt.common.entity.biz.detail;

import kd.ebg.egf.common.entity.base.EBResponse;

public class DetailResponse extends EBResponse {

    private DetailResponseBody body;

    public DetailResponseBody getBody() {
        return body;
    }

    public void setBody(DetailResponseBody body) {
        this.body = body;
    }
}
