/*
 * Declares the bank service for balance reconciliation queries. queryBalanceReconciliation is a
 * plain alias for doBiz, and needLock defaults to false.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;

public interface IBalanceReconciliationQuery extends IBankServiceDesc, IBankService<BalanceReconciliationQueryRequest, BalanceReconciliationQueryResponseEB, BalanceReconciliationQueryRequest> {

    default BalanceReconciliationQueryResponseEB queryBalanceReconciliation(BalanceReconciliationQueryRequest request) {
        return this.doBiz(request);
    }

    /**
     * Implementations run without a lock unless they override this.
     */
    default boolean needLock() {
        return false;
    }
}
