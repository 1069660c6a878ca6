/*
 * Serves a paged receipt query: after a whitelist check it converts the request, clamps the start
 * date to a per-bank limit and adds paging fields. It then asks the bank plugin chosen by bank
 * version for one page, taking a front-end lock when the plugin needs it, and copies the returned
 * paging data onto the converted response.
 */
package kd.ebg.receipt.business.receipt;

import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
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

import org.slf4j.MDC;

/**
 * 具体的业务服务方法实现类
 */
public class ReceiptPageMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptPageMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext ebContext) throws MalformedURLException {
        // 白名单权限验证
        AccessUtils.checkQueryAllowed(ebContext);

        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);
        //开始日期补偿 如果开始日期在限制查询的明细开始日期之前 那么将开始日期改为限制查询日期 需要注意对于某些无法实现分页查询的银行，受限制查询日期范围影响，这里将返回错误
        String startDateStr = request.getBody().getStartDate();
        String endDateStr = request.getBody().getEndDate();
        // Both dates must be yyyyMMdd; they are parsed outside the try block, so a malformed date
        // throws a parse exception directly instead of a wrapped service exception.
        LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        ObjectPropertyService objectPropertyService = ObjectPropertyService.getInstance();
        String bankVersionID = ebContext.getBankVersionID();
        String detailSerachDateStr = objectPropertyService.getBankSearchDetailDate(bankVersionID);
        String accnoSearchLimit = objectPropertyService.getAccnoSearchLimit(receiptRequest.getAccNo());
        // The clamp applies only when the bank has a detail-search date configured and the
        // account's limit setting is exactly the string "false"; a null setting skips it.
        if (StringUtils.isNotEmpty(detailSerachDateStr) && Objects.equals(accnoSearchLimit, "false")) {
            // Dashes are removed so the configured date may be written as yyyy-MM-dd or yyyyMMdd.
            LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            // The bound is one day before the configured date: with a limit D, an end date before
            // D-1 is rejected, and a start date before D-1 is raised to D-1.
            detailSearchDate = detailSearchDate.minusDays(1);
            if (endDate.isBefore(detailSearchDate)) {
                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("当前查询日期范围不能在限制查询日期[%s]之前", "ReceiptPageMethod_2",
                        "ebg-receipt-business", new Object[0]), detailSerachDateStr));
            }else if (startDate.isBefore(detailSearchDate)) {

                startDate = detailSearchDate;
                // Only the converted request receives the new start; the client request keeps its
                // original date.
                receiptRequest.setStartDate(startDate);
                logger.info("开始日期在限制日期{}之前，修改开始日期为限制日期{}",detailSerachDateStr,detailSerachDateStr);
            }

        }
        receiptRequest.setPageNum(request.getBody().getPageNum());
        receiptRequest.setPageSize(request.getBody().getPageSize());
        // Marks the request header with the same value bizName() returns.
        receiptRequest.getHeader().setSubBizType("receiptPage");

        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        QueryReceiptResponse queryReceiptResponse = new QueryReceiptResponse();
        try {
            IReceipt receiptPageImpl = BankBundleManager.getInstance().getImpl(ebContext.getBankVersionID(), IReceipt.class, receiptRequest);
            // The lock and the log tag apply only when the chosen plugin asks for locking; the
            // whitelist check then runs a second time while the lock is held.
            if (receiptPageImpl.needLock()) {
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(ebContext.getBankVersionID(), ebContext.getBankVersionID());
                AccessUtils.checkQueryAllowed(ebContext);
            }
            response = receiptPageImpl.queryReceipt(receiptRequest);
            queryReceiptResponse = ReceiptConvert.convert(response);
            QueryReceiptResponseBody body = queryReceiptResponse.getBody();
            // Paging fields come from the plugin response, not the request, so the client sees the
            // page number, size, total count and last-page flag the bank returned.
            body.setPageNum(response.getPageNum());
            body.setPageSize(response.getPageSize());
            body.setTotalCount(response.getTotalCount());
            body.setLastPage(response.isLastPage());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            FEPAccessUtil.release(access);
            // Resets the log context key to the processing value even when no lock was taken.
            MDC.put("bussiness_type", "bussiness_process");
        }
        return queryReceiptResponse;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "receiptPage";
    }
}
