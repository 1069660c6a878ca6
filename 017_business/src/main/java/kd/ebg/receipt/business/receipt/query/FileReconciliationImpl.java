/*
 * Answers statement (reconciliation) queries from downloaded statement records. doBiz finds the
 * download tasks for the account, bank version and date range, then loads their details for the
 * same account. Each successfully uploaded detail becomes a file-type ReceiptInfo that points at
 * the bank file. The reconciliationPage subtype is handed to FileReconciliationPage. The beans are
 * fetched from the Spring context on each call.
 */
package kd.ebg.receipt.business.receipt.query;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.data.Sort;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * match accepts reconciliation bizType or subBizType and reconciliationPage subBizType, all
 * ignoring case.
 */
public class FileReconciliationImpl implements IReceipt {

    /**
     * Assigned only inside doBiz, from the Spring context, before any query runs.
     */
    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    @Override
    public boolean needLock() {
        return false;
    }

    public String getDeveloper() {
        return "Robin";
    }

    public String getBizCode() {
        return "EBGFileReceipt";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("通过银企平台回单程序获取文件回单索引", "FileReconciliationImpl_0", "ebg-receipt-business", new Object[0]);
    }

    @Override
    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        // Exact, case-sensitive test: only "reconciliationPage" is paged here.
        if ("reconciliationPage".equals(request.getHeader().getSubBizType())) {
            return new FileReconciliationPage().doBiz(request);
        }
        ReceiptResponseEB responseEB = new ReceiptResponseEB();

        this.reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        this.reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        String accNo = request.getAccNo();
        String bankVersionID = request.getHeader().getBankVersionID();
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        String customID = EBContext.getContext().getCustomID();
        String fixedAccNo = null;
        fixedAccNo = accNo;

        // Unlike the receipt query, tasks are already narrowed to the account. The third argument
        // is passed as null.
        List<ReconciliationInfo> downloadListTasks = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(fixedAccNo, bankVersionID, null, startDate, endDate);
        List<ReconciliationDetail> detailList = new ArrayList(16);
        // Maps each task id to its transaction date so each detail can be dated through its refid.
        Map<Long, LocalDate> transDateMap = Maps.newHashMapWithExpectedSize(8);
        List<Long> refIDs = new ArrayList(16);
        for (ReconciliationInfo info : downloadListTasks) {
            ReceiptResult result = new ReceiptResult();
            result.setCompleteFlas(1);
            result.setTransDate(info.getTransDate());
            result.setRefID(info.getId());
            refIDs.add(Long.valueOf(info.getId()));
            transDateMap.put(info.getId(), info.getTransDate());
        }
        Sort sort = Sort.by(new Sort.Order[]{new Sort.Order(Sort.Direction.ASC, "id")});
        // Details are used as loaded. There is no detail-number check or deduplication as in the
        // receipt query.
        detailList = this.reconciliationDownloadListDetailRepository.findByRefidInAndAccNo(refIDs, fixedAccNo);

        List<ReceiptInfo> bankReceiptInfos = new ArrayList(16);
        if (detailList.size() > 0) {
            for (ReconciliationDetail detail : detailList) {
                // Skips details not uploaded successfully. The flag must not be null, because
                // intValue unboxes it.
                if (detail.getUploadFlag().intValue() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    continue;
                }
                ReceiptInfo info = new ReceiptInfo();
                // No receipt number or counterparty data is set; the entry only locates the
                // statement file.
                info.setFilePath(detail.getBankFilePath());
                // Every detail was loaded by a task id in the map, so the lookup finds a date. It
                // is formatted as eight digits with no separators.
                info.setTransDate(transDateMap.get(detail.getRefid()).format(DateTimeFormatter.BASIC_ISO_DATE));
                info.setAccNo(request.getAccNo());
                info.setAccName(EBContext.getContext().getBankAcnt().getAccName());
                info.setBankName(EBContext.getContext().getBankAcnt().getBankName());
                info.setExplanation(ResManager.loadKDString("文件类的对账单，请查阅对账单文件内容。", "FileReconciliationImpl_1", "ebg-receipt-business", new Object[0]));
                String uploadFileName = detail.getUploadFileName();
                // A null or empty upload file name leaves the field at its default.
                if (!EBGStringUtils.isEmpty(uploadFileName)) {
                    info.setUploadFileName(uploadFileName);
                }
                info.setUploadFlag(detail.getUploadFlag());
                bankReceiptInfos.add(info);
            }
        }
        responseEB.setReceiptInfos(bankReceiptInfos);
        responseEB.setTcpUrl("");
        responseEB.setFileServerUrl("");
        responseEB.setUserName("");

        // Statements are always reported as files, whatever the request's receipt format.
        responseEB.setFileFlag(1);
        responseEB.setCompleteFlag(1);
        responseEB.setUserName("");
        return responseEB;
    }

    @Override
    public boolean match(ReceiptRequest receiptRequest) {
        // Any bizType or subBizType equal to "reconciliation", ignoring case, matches, as does a
        // subBizType equal to "reconciliationPage".
        boolean result =
                ("reconciliation".equalsIgnoreCase(receiptRequest.getHeader().getBizType())) || ("reconciliation".equalsIgnoreCase(receiptRequest.getHeader().getSubBizType())) || ("reconciliationPage".equalsIgnoreCase(receiptRequest.getHeader().getSubBizType()));
        return result;
    }
}
