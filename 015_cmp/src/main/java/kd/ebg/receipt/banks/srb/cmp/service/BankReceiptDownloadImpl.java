/*
 * Downloads the receipt files for a task in DOWNLOADING status. doBiz first calls init to fetch
 * the two services from the Spring context, then loads the task's DownloadListDetail rows and the
 * backup directory for the account and date. Each row is downloaded with its file link as the
 * remote name and then renamed on disk to its file name, so the rows must already hold both
 * values, as the fetch-list stage leaves them. The first failed file stops the whole task with a
 * ReceiptException, and the rows that came before it stay on disk.
 */
package kd.ebg.receipt.banks.srb.cmp.service;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Called at the start of every doBiz, so these fields are null until the first task is
     * handled.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null)
            return false;
        Integer status = request.getTaskStatus();
        if (status == null)
            return false;
        if (!(status.intValue() == TaskStatus.DOWNLOADING.getId()))
            return false;
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        // Files land in a directory keyed by bank version, account and formatted transaction date,
        // so tasks for different accounts or days never share a folder.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo, transDateStr);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        logger.info(">>>>>>>>>上饶银行-{}-{}-回单记录数量：{}", new Object[] { accNo, transDate, downloadListDetails.size() });
        // A false return from download becomes an exception here, which means a partial download
        // never reports success.
        for (DownloadListDetail detail : downloadListDetails)
            if (!download(detail, bakFilePath, accNo, transDate, bankFtpProperties))
                throw new ReceiptException(new Exception("上饶银行回单文件 " + detail.getFileLink() + " 下载失败。"));
        logger.info("上饶银行回单下载完成");
        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }

    /**
     * Saves the file named by the detail's link into bakFilePath, then moves it to the detail's
     * file name in the same directory. For example, a link "S1" with name "X.pdf" is first written
     * as bakFilePath/S1 and then becomes bakFilePath/X.pdf. Returns false without moving anything
     * when the bank call reports failure; any exception is wrapped in ReceiptException.
     */
    public boolean download(DownloadListDetail detail, String bakFilePath, String accNo, LocalDate transDate, BankFtpProperties bankFtpProperties) {
        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();
        try {
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
            boolean flag = bankReceiptApiUtil.downloadReceiptFile(fileName, bakFilePath);
            if (flag) {
                File saveFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                FileCommonUtils.moveFile(saveFile, bakFilePath, newFileName);
                logger.info("上饶银行回单文件 " + detail.getFileLink() + "（原名 " + detail.getFileName() + "） 下载完成。");
                detail.setFileName(newFileName);
            }
            return flag;
        } catch (Exception e) {
            throw new ReceiptException(e);
        }
    }
}
