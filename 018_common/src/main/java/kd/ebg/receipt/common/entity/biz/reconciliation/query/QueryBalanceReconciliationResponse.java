/*
 * Pairs a reconciliation statement query result body with the shared response base type; the body
 * stays null until setBody stores one.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryBalanceReconciliationResponse extends EBResponse {

    private QueryBalanceReconciliationResponseBody body;

    public QueryBalanceReconciliationResponseBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationResponseBody body) {
        this.body = body;
    }
}
