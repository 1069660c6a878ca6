/*
 * Service contract for balance reconciliation, binding IBankService to
 * BalanceReconciliationRequestEB as request and third type and BalanceReconciliationResponseEB as
 * response. It adds needLock, false by default, and balanceReconciliation, which by default routes
 * straight to doBiz.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationRequestEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationResponseEB;

/**
 * Description: 对账单接口
 */
public interface IBankBalanceReconciliation extends IBankServiceDesc,
        IBankService<BalanceReconciliationRequestEB, BalanceReconciliationResponseEB, BalanceReconciliationRequestEB> {

    /**
     * 是否需要加锁
     *
     * @return 默认false
     */
    default boolean needLock() {
        return false;
    }

    /**
     * 余额对账接口
     *
     * @param requestEB 业务参数
     * @return 对账结果
     */
    default BalanceReconciliationResponseEB balanceReconciliation(BalanceReconciliationRequestEB requestEB) {
        return doBiz(requestEB);
    }
}
