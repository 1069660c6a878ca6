/*
 * Service contract for reconciliation-task handlers over BankReconciliationHandleRequest. Each
 * handler's match decides by task status whether it applies, and isBreak, false by default, lets a
 * handler end the handling chain.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;

public interface IBankReconciliationHandle extends IBankServiceDesc,
        IBankService<BankReconciliationHandleRequest, BankReconciliationHandleResponseEB, BankReconciliationHandleRequest> {

    /**
     * 等待这个处理后: 不再执行后续的处理请求
     *
     * @return 默认false
     */
    default boolean isBreak() {
        return false;
    }
}
