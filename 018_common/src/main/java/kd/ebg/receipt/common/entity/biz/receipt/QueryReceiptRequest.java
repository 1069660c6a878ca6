/*
 * Wraps a receipt query body in the shared request base type; the body stays null until setBody is
 * called.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryReceiptRequest extends EBRequest {
    private QueryReceiptRequestBody body;

    public QueryReceiptRequestBody getBody() {
        return body;
    }

    public void setBody(QueryReceiptRequestBody body) {
        this.body = body;
    }
}
