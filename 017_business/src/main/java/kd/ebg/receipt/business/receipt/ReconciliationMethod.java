/*
 * Runs an unpaged reconciliation query: whitelist check, request conversion, then the bank plugin
 * chosen by bank version, wrapped in a front-end lock when the plugin needs it.
 */
package kd.ebg.receipt.business.receipt;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 具体的业务服务方法实现类
 */
public class ReconciliationMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext ebContext) {
        // 白名单权限验证
        AccessUtils.checkQueryAllowed(ebContext);

        // Unlike the paged variants, no page fields or sub-business type are set on the converted
        // request.
        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);

        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        try {
            IReceipt receiptImpl = BankBundleManager.getInstance().getImpl(ebContext.getBankVersionID(), IReceipt.class, receiptRequest);
            // When locking, the whitelist check runs again while the lock is held.
            if (receiptImpl.needLock()) {
                //Step-2 empty-lock 状态检查
                access = FEPAccessUtil.access(ebContext.getBankVersionID(), ebContext.getBankVersionID());
                //Step-3 账号锁状态检查
                AccessUtils.checkQueryAllowed(ebContext);
            }
            response = receiptImpl.queryReceipt(receiptRequest);
        } catch (Exception e) {
            // Every failure from plugin lookup, locking or the query is rethrown as a service
            // exception.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // The lock release runs on both the success and failure paths.
            FEPAccessUtil.release(access);
        }
        // Conversion runs after the try block, so it is reached only when queryReceipt returned,
        // and its own failures are not wrapped.
        return ReceiptConvert.convert(response);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "reconciliation";
    }
}
