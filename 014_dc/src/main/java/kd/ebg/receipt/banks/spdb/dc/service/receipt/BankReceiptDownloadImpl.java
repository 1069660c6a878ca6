/*
 * Downloads the receipt files for a task in downloading status. It loads the details stored for
 * the task. When the task's date is today, it asks the bank for each file through WJ12, passing
 * the detail's link, which the list step filled with the accept number, and the detail's file
 * name. Files go to a backup folder keyed by version id, account and date. For other dates it
 * makes no bank call and returns the stored details. The services come from the Spring context in
 * init, which doBiz calls first.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.spdb.dc.constants.Constants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ12Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Looks up both services in the Spring context on each doBiz call, so these fields stay null
     * until a request has been handled.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }


    /**
     * Matches only non-null requests whose task status is DOWNLOADING, a different status from the
     * one the list handler takes, which is PROCESSING.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }


    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        request.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // Details are looked up with the task id as their reference id. An empty list means no
        // WJ12 calls, and the step still returns success.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // The backup path is built from the fixed version id SPDB_DC, not from the bank login,
        // together with the account number and the formatted date.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(Constants.bankVersionId,accNo,transDateStr);
        if (request.getTransDate().isEqual(LocalDate.now())) {
            //Sends data to the bank only on the current day for receipt file downloads
            try {
                logger.info("当前位置当日回单DownloadImpl，查询到的detail数量为："+downloadListDetails.size());
                // count only numbers the log lines, starting at 1.
                int count = 1;
                for (DownloadListDetail downloadListDetail : downloadListDetails) {
                    String recieptNo = downloadListDetail.getFileLink();
                    String fileName = downloadListDetail.getFileName();
                    logger.info("即将下载的第"+count++ +"个回单文件名是"+fileName);
                    // Each call passes the account, date, backup path, receipt number taken from
                    // the detail's file link, and the file name to save under.
                    WJ12Impl wj12Impl = WJ12Impl.getInstance();
                    wj12Impl.postRequest(request.getAccNo(),transDateStr,bakFilePath,recieptNo,fileName);
                }
                return BankReceiptHandleResponseEB.success(downloadListDetails);
            } catch (Exception e) {
                throw new ReceiptException(ResManager.loadKDString("当日回单异常：", "BankReceiptDownloadImpl_0", "ebg-receipt-banks-spdb-dc"), e);
            }
        } else {
            // For past dates the stored details pass through unchanged, with no bank request.
            return BankReceiptHandleResponseEB.success(downloadListDetails);
        }
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Produces SPDB_DC_BankReceiptDownload, the code that identifies this handler.
        return Constants.bankVersionId + "_BankReceiptDownload";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("上海浦东发展银行直联版回单文件下载", "BankReceiptDownloadImpl_1", "ebg-receipt-banks-spdb-dc");
    }
}
