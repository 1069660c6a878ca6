/*
 * Pairs a reconciliation statement query body with the shared request base type; the body stays
 * null until setBody stores one.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * 对账单信息
 */
public class QueryBalanceReconciliationRequest extends EBRequest {

    private QueryBalanceReconciliationRequestBody body;


    public QueryBalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationRequestBody body) {
        this.body = body;
    }

}
