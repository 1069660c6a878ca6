/*
 * Downloads the receipt files of one task while it is in DOWNLOADING status. match accepts only
 * such requests. doBiz loads the download list entries of the task, and for each entry not yet
 * uploaded fetches the file through BankReceiptDownloadImpl, using the entry's file link as the
 * receipt number. It decodes the Base64 reply into a backup folder keyed by bank code, account and
 * date. Every entry, downloaded or skipped, is returned in the response.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.download;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.BankReceiptDownloadImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDownloadImpl.class);

    /**
     * Looked up from the Spring context by init; it is null until doBiz has called init.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    public String getDeveloper() {
        return "kingdee";
    }

    public String getBizCode() {
        return "CBS_RECEIPT_DOWNLOAD";
    }

    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null)
            return false;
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
        // Must run first: the service used on the next lines is fetched here.
        init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        // One folder per account and transaction day; every file of this task is written into it.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("BSZ_DC", accNo, transDateStr);
        for (DownloadListDetail downloadListDetail : downloadListDetails) {
            // Entries already uploaded are skipped but still added, so the result holds every
            // entry of the task in the order the service returned them.
            if (downloadListDetail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                download(downloadListDetail, bakFilePath, request);
            }
            result.add(downloadListDetail);
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    public DownloadListDetail download(DownloadListDetail downloadListDetail, String bakFilePath, BankReceiptHandleRequest request) {
        // The entry's file link serves as the receipt number sent to the bank.
        String receiptNo = downloadListDetail.getFileLink();
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
                .transDate(request.getTransDate())
                .accNo(request.getAccNo())
                .requestStr(receiptNo).build();
        BankReceiptDownloadImpl bankReceiptDownload = new BankReceiptDownloadImpl();
        // A new download client is created for each entry; its data is cast to String because the
        // file arrives as Base64 text.
        String base64Str = (String) bankReceiptDownload.doBiz(bankReceiptRequest).getData();
        // The file name of the entry becomes the name of the decoded file inside the backup
        // folder.
        FileCommonUtils.base64ToFile(base64Str, bakFilePath + File.separator + downloadListDetail.getFileName());
        // Returns the same object it was given; nothing in the entry is changed here.
        return downloadListDetail;
    }


}
