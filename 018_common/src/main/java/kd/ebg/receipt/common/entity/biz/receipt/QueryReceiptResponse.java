/*
 * Carries a receipt query result body on the shared response base type; getBody returns null until
 * a body is set.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryReceiptResponse extends EBResponse {

    private QueryReceiptResponseBody body;

    public QueryReceiptResponseBody getBody() {
        return body;
    }

    public void setBody(QueryReceiptResponseBody body) {
        this.body = body;
    }
}
