/*
 * Runs a paged reconciliation query: the client's page number and size and the sub-business type
 * "reconciliationPage" are put on the converted request, the bank plugin chosen by bank version
 * answers it under an optional front-end lock, and the plugin's paging data is copied onto the
 * converted response. Unlike the paged receipt query, it applies no start-date limit and sets no
 * log context.
 */
package kd.ebg.receipt.business.receipt;

import java.net.MalformedURLException;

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
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 具体的业务服务方法实现类
 */
public class ReconciliationPageMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationPageMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext ebContext) throws MalformedURLException {
        // 白名单权限验证
        AccessUtils.checkQueryAllowed(ebContext);

        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);
        receiptRequest.setPageNum(request.getBody().getPageNum());
        receiptRequest.setPageSize(request.getBody().getPageSize());
        // Matches the value bizName() returns.
        receiptRequest.getHeader().setSubBizType("reconciliationPage");

        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        // Replaced by the converted response on success; on failure the method throws instead of
        // returning it.
        QueryReceiptResponse queryReceiptResponse = new QueryReceiptResponse();
        try {
            IReceipt receiptPageImpl = BankBundleManager.getInstance().getImpl(ebContext.getBankVersionID(), IReceipt.class, receiptRequest);
            // Locking is per plugin; with a lock held the whitelist check is repeated.
            if (receiptPageImpl.needLock()) {
                //Step-2 empty-lock 状态检查
                access = FEPAccessUtil.access(ebContext.getBankVersionID(), ebContext.getBankVersionID());
                //Step-3 账号锁状态检查
                AccessUtils.checkQueryAllowed(ebContext);
            }
            response = receiptPageImpl.queryReceipt(receiptRequest);

            queryReceiptResponse = ReceiptConvert.convert(response);
            QueryReceiptResponseBody body = queryReceiptResponse.getBody();
            // Paging values come from the plugin response, so a bank that adjusts the page size or
            // reports its own total is reflected to the client.
            body.setPageNum(response.getPageNum());
            body.setPageSize(response.getPageSize());
            body.setTotalCount(response.getTotalCount());
            body.setLastPage(response.isLastPage());
        } catch (Exception e) {
            // Failures in lookup, the query or the conversion all surface as one service exception
            // type.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // Released on both the success and failure paths.
            FEPAccessUtil.release(access);
        }
        return queryReceiptResponse;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "reconciliationPage";
    }
}
