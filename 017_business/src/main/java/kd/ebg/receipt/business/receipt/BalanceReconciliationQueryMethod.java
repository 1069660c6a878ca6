/*
 * Handles a client query for balance-reconciliation results, following the same steps as the
 * reconciliation call. It checks permission, converts the client request, looks up the bank
 * implementation by the context's bank version, and converts the response back. When the
 * implementation needs a lock, the method takes front-end access, tags the MDC business type as
 * bank work, and checks permission again. In the finally block, access is released and the MDC
 * type is restored.
 */
package kd.ebg.receipt.business.receipt;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.receipt.business.receipt.atom.IBalanceReconciliationQuery;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.BalanceReconciliationConvert;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationResponse;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;

import org.slf4j.MDC;

public class BalanceReconciliationQueryMethod implements EBServiceMethod<QueryBalanceReconciliationRequest, QueryBalanceReconciliationResponse> {

    @Override
    public QueryBalanceReconciliationResponse executeClientRequest(QueryBalanceReconciliationRequest clientRequest, EBContext ebContext) {
        AccessUtils.checkQueryAllowed(ebContext);
        BalanceReconciliationQueryRequest receiptRequest = BalanceReconciliationConvert.convert(clientRequest);
        BalanceReconciliationQueryResponseEB response = null;
        // Context parameters are initialised outside the try, so errors here reach the caller
        // unwrapped.
        EBContext.initParameter();
        FEPAccess access = null;
        try {
            IBalanceReconciliationQuery receiptImpl = BankBundleManager.getInstance().getImpl(ebContext.getBankVersionID(), IBalanceReconciliationQuery.class, receiptRequest);
            // Only implementations that report needing a lock take front-end access; the others
            // run without it.
            if (receiptImpl.needLock()) {
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(ebContext.getBankVersionID(), ebContext.getBankVersionID());
                // Permission is checked again after access is obtained, since time may have passed
                // while waiting for the lock.
                AccessUtils.checkQueryAllowed(ebContext);
            }
            response = receiptImpl.queryBalanceReconciliation(receiptRequest);
        } catch (Exception e) {
            // Any exception from the lookup, the access call or the query is rethrown as a service
            // exception.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // Release is called whether or not access was ever assigned.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        // A null response reaches this conversion only if the implementation returned null; every
        // exception path throws before this point.
        return BalanceReconciliationConvert.convert(response);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "receipt";
    }
}
