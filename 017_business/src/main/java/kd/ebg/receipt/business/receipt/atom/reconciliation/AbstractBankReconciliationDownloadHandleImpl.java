/*
 * Base handler for reconciliation tasks whose status equals the DOWNLOADING id. match picks out
 * only those requests, and doBiz reports success without any bank exchange unless a subclass
 * overrides it.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;

public abstract class AbstractBankReconciliationDownloadHandleImpl extends AbstractBankXmlImpl
        implements IBankReconciliationHandle {

    @Override
    public BankReconciliationHandleResponseEB doBiz(BankReconciliationHandleRequest request) {
        return BankReconciliationHandleResponseEB.success();
    }

    @Override
    public boolean match(BankReconciliationHandleRequest request) {
        // The request's numeric status is compared with the enum's id; every other status,
        // PROCESSING included, yields false.
        if (request.getTaskStatus() == TaskStatus.DOWNLOADING.getId())
            return true;
        return false;
    }

    public long getBankInterval() {
        // Returns 0 unless a subclass overrides it.
        return 0L;
    }
}
