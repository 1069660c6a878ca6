/*
 * Handles a client balance-reconciliation request. It checks query permission, converts the client
 * request to the internal form, picks the bank-specific implementation for the context's bank
 * version, and converts that implementation's result back. When the implementation needs a lock,
 * the method acquires front-end access for the bank version, switches the logging MDC business
 * type to the bank type, and checks permission again. The finally block releases access and sets
 * the MDC type back to the process type on every exit.
 */
package kd.ebg.receipt.business.receipt;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankBalanceReconciliation;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationRequestEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.BalanceReconciliationConvert;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationResponse;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;

import org.slf4j.MDC;

public class BalanceReconciliationMethod implements EBServiceMethod<BalanceReconciliationRequest, BalanceReconciliationResponse> {

    @Override
    public BalanceReconciliationResponse executeClientRequest(BalanceReconciliationRequest clientRequest, EBContext ebContext) {
        AccessUtils.checkQueryAllowed(ebContext);
        BalanceReconciliationRequestEB receiptRequest = BalanceReconciliationConvert.convert(clientRequest);
        BalanceReconciliationResponseEB response = null;
        // Parameters are initialised before the try, so a failure here is not wrapped by the catch
        // below.
        EBContext.initParameter();
        FEPAccess access = null;
        try {
            // The converted request is passed to the lookup along with the version ID, so the
            // request can take part in choosing the implementation.
            IBankBalanceReconciliation bankBalanceReconciliation = BankBundleManager.getInstance().getImpl(ebContext.getBankVersionID(), IBankBalanceReconciliation.class, receiptRequest);
            if (bankBalanceReconciliation.needLock()) {
                MDC.put("bussiness_type", "bussiness_bank");
                // The bank version ID is passed as both arguments of the access call.
                access = FEPAccessUtil.access(ebContext.getBankVersionID(), ebContext.getBankVersionID());
                // Permission is checked a second time once access is held, because the first check
                // ran before any wait for the lock.
                AccessUtils.checkQueryAllowed(ebContext);
            }
            response = bankBalanceReconciliation.balanceReconciliation(receiptRequest);
        } catch (Exception e) {
            // Every failure inside the try becomes a service exception, including a failed lookup
            // or a failed permission check.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // Release runs even when access is still null, either because no lock was needed or
            // because acquiring it threw.
            FEPAccessUtil.release(access);
            // The MDC type is reset on every path, even when it was never switched to the bank
            // type.
            MDC.put("bussiness_type", "bussiness_process");
        }
        // Conversion happens after the finally block, outside the catch, so a conversion failure
        // is not wrapped.
        return BalanceReconciliationConvert.convert(response);
    }

    /**
     * Returns true, so the caller checks the account number for this method.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "receipt";
    }
}
