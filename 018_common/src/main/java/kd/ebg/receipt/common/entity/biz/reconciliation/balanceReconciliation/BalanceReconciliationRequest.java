/*
 * Pairs a balance reconciliation body with the shared request base type, so callers read and
 * replace that body through one getter and one setter.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BalanceReconciliationRequest extends EBRequest {

    private BalanceReconciliationRequestBody body;

    public BalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(BalanceReconciliationRequestBody body) {
        this.body = body;
    }
}
