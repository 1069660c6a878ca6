/*
 * Answers a balance reconciliation query with the statement files already downloaded for an
 * account, protocol number and date range. match accepts requests whose biz type is
 * balanceReconciliationQuery; doBiz hands requests with the paging sub-type to
 * FileBalanceReconciliationQueryPage and otherwise returns all matching entries in one response.
 * The unpaged path finds the download tasks in the date range, fetches their details by task ids
 * and protocol number, and keeps only successfully uploaded ones as BalanceReconciliationDetail
 * entries.
 */
package kd.ebg.receipt.business.receipt.query.balanceReconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.business.receipt.atom.IBalanceReconciliationQuery;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.business.receipt.query.ReceiptResult;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class FileBalanceReconciliationQueryImpl implements IBalanceReconciliationQuery {

    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    @Override
    public boolean needLock() {
        return false;
    }

    public String getDeveloper() {
        return "Alex";
    }

    public String getBizCode() {
        return "EBGFileReceipt";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("通过银企平台回单程序获取文件回单索引", "FileBalanceReconciliationQueryImpl_0", "ebg-receipt-business", new Object[0]);
    }

    @Override
    public BalanceReconciliationQueryResponseEB doBiz(BalanceReconciliationQueryRequest request) {
        // Paging requests are delegated to a fresh page object, which reads the same request
        // fields but returns a single page with page metadata.
        if ("balanceReconciliationQueryPage".equals(request.getHeader().getSubBizType())) {
            return new FileBalanceReconciliationQueryPage().doBiz(request);
        }
        BalanceReconciliationQueryResponseEB responseEB = new BalanceReconciliationQueryResponseEB();
        reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        String accNo = request.getAccNo();
        String bankVersionID = request.getHeader().getBankVersionID();
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        EBContext.getContext().getCustomID();
        // 非按账号对账的银行使用空账号查询
        String fixedAccNo = accNo;
        // For example, a bank that does not reconcile by account gets its tasks looked up with an
        // empty account number, and each returned entry also reports an empty accNo.
        if (!RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionID)) {
            fixedAccNo = "";
        }
        String reconciliationProtocolNo = request.getReconciliationProtocolNo();
        List<ReconciliationInfo> downloadListTasks = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(fixedAccNo,
                bankVersionID, null, startDate, endDate);
        List<ReconciliationDetail> detailList = new ArrayList(16);
        List<Long> refIDs = new ArrayList(16);
        for (ReconciliationInfo info : downloadListTasks) {
            ReceiptResult result = new ReceiptResult();
            result.setCompleteFlas(1);
            result.setTransDate(info.getTransDate());
            result.setRefID(info.getId());
            refIDs.add(info.getId());
        }
        // Unlike the paged variant, this detail query filters on task ids and protocol number
        // only, not on the account.
        detailList = reconciliationDownloadListDetailRepository.findByRefidsAndProtocolNo(refIDs, reconciliationProtocolNo);
        List<BalanceReconciliationDetail> bankReceiptInfos = new ArrayList(16);
        // No details means an empty details list and a total count of zero.
        if (detailList.size() > 0) {
            for (ReconciliationDetail detail : detailList) {
                // Details whose file was not uploaded successfully are skipped.
                if (detail.getUploadFlag().intValue() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    continue;
                }
                BalanceReconciliationDetail info = new BalanceReconciliationDetail();
                info.setFilePath(detail.getBankFilePath());
                info.setAccNo(fixedAccNo);
                info.setReconciliationNo(detail.getReconciliationNo());
                info.setReconciliationProtocolNo(detail.getReconciliationProtocolNo());
                info.setReconciliationYearMonth(detail.getYearMonth());
                info.setExplanation(ResManager.loadKDString("文件类的对账单，请查阅对账单文件内容。", "FileBalanceReconciliationQueryImpl_1", "ebg-receipt-business", new Object[0]));
                String uploadFileName = detail.getUploadFileName();
                // Empty upload file names are left unset on the entry.
                if (!EBGStringUtils.isEmpty(uploadFileName)) {
                    info.setUploadFileName(uploadFileName);
                }
                info.setUploadFlag(detail.getUploadFlag());
                bankReceiptInfos.add(info);
            }
        }
        responseEB.setDetails(bankReceiptInfos);
        responseEB.setFileFlag(1);
        // The total counts entries after the upload filter, so five details with two uploaded
        // gives 2, whereas the paged variant reports the unfiltered repository total.
        responseEB.setTotalCount(bankReceiptInfos.size());
        responseEB.setCompleteFlag(1);
        return responseEB;
    }

    @Override
    public boolean match(BalanceReconciliationQueryRequest receiptRequest) {
        // Compared ignoring case, so any capitalisation of the biz type matches; the paging
        // sub-type is checked later, in doBiz.
        boolean result = "balanceReconciliationQuery".equalsIgnoreCase(receiptRequest.getHeader().getBizType());
        return result;
    }
}
