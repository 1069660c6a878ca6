/*
 * Downloads the receipt files for a task in the downloading state. Each file goes into a backup
 * directory for its account and date, by SFTP or through the bank login API. Archives are then
 * unpacked, giving one result detail per extracted file. doBiz loads the task's details, opens one
 * SFTP channel when the mode is sftp, and calls download for each pending detail, passing the
 * channel and a last-file flag. download closes the channel after the last file, and doBiz closes
 * it again in its finally. Details already marked uploaded pass through unchanged. Same-day files
 * are fetched by their link name and renamed instead of unpacked.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * Both services are looked up from the Spring context by init at the start of each doBiz call,
     * and stay null until then.
     */
    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService;


    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) { return false; }
        Integer status = request.getTaskStatus();
        if (status == null) { return false; }
        // A null request or a null status also yields false, so only tasks whose status equals the
        // DOWNLOADING id are handled here.
        if (status != TaskStatus.DOWNLOADING.getId()) { return false; }

        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        String bankLogin = EBContext.getContext().getBankLoginID();
        // The task id serves as the reference id that links the listed file details to this task.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        ChannelSftp sftp = null;
        // Only sftp mode opens a channel up front; in bank_login mode sftp stays null and is
        // passed to download as null.
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            sftp = SFTPUtils.getInstance().getSftp(bankLogin);
        }
        try {
        boolean isLastFile = false;
        for (int i = 0; i < downloadListDetails.size(); i++) {

            // Only the call for the final index gets true. With three details, only i = 2 tells
            // download to close the channel; if that detail is skipped below, the finally of doBiz
            // still closes it.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            // Details already uploaded are kept in the result without downloading them again.
            if (downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                result.add(downloadListDetail);
                continue;
            }
            // The test is a substring match on the name, not a suffix check. A name containing
            // none of these three adds nothing to the result.
            if (downloadListDetail.getFileName().contains(".zip") || downloadListDetail.getFileName().contains(".rar") || downloadListDetail.getFileName().contains(".pdf")) {
                List<DownloadListDetail> details = download(downloadListDetail, bankFtpProperties, sftp, isLastFile);
                result.addAll(details);
            }
        }
        return BankReceiptHandleResponseEB.success(result);
        } finally {
            // Runs on both return and exception, after download may already have closed the same
            // channel for the last file.
            SFTPUtils.getInstance().close(sftp);
        }
    }


    /**
     * Returns an empty list when the file is already in the backup directory. For a same-day file
     * it returns the given detail alone. Otherwise it returns one new detail per extracted file,
     * with only the name and link set. Every failure, including those thrown inside, is rethrown
     * as a ReceiptException built with the SFTP error message for the file name.
     */
    public List<DownloadListDetail> download(DownloadListDetail detail, BankFtpProperties bankFtpProperties, ChannelSftp sftp, boolean isLastFile) {
        List<DownloadListDetail> result = new ArrayList<>(16);
        String bankLogin = EBContext.getContext().getBankLoginID();
        String accNo = detail.getAccNo();
        String bankVersionId = detail.getBankVersionId();
        LocalDate transDate = detail.getTransDate();
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        // The backup path is stored on the detail before the existence check, so it is set even
        // when the download is skipped.
        detail.setBankFilePath(bakFilePath);
        String ftpPath = bankFtpProperties.getFtpPath();
        String filePath = bakFilePath + File.separator + detail.getFileName();
        boolean flag = false;
        try {
            File file = FileCommonUtils.getFileByPath(filePath);
            // A detail whose file is already backed up contributes nothing to the result of doBiz.
            if (file.exists() && !file.isDirectory()) {
                // 文件已存在于备份目录，不再下载
                return result;
            }
            boolean isToday = detail.getTransDate().equals(LocalDate.now());
            String fileName = detail.getFileName();
            // For today, the bank-side file name is in the link. doJob_today stores the bank's
            // name as the link and a composed account/date/trace name as the file name.
            if (isToday) {
                fileName = detail.getFileLink();
            }
            if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                // If the shared channel has dropped, a new one is opened for this call. The remote
                // path is then re-read, and root is used when it is empty.
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp(bankLogin);
                    ftpPath = bankFtpProperties.getFtpPath();

                    ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;
                }


                flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, bakFilePath, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                // The bank API variant downloads by account and transaction date. If the mode is
                // neither sftp nor bank_login, flag stays false and the check below throws.
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                flag = bankReceiptApiUtil.downloadReceiptFile(fileName, bakFilePath);
            }
            if (!flag) {
                throw new ReceiptException(String.format(ResManager.loadKDString("回单文件下载失败：", "BankReceiptDownloadImpl_0",
                        "ebg-receipt-banks-pab-dc", new Object[0]), detail.getFileName()));
            }
            // The same-day file was saved under its bank link name and is renamed in place to the
            // composed name. It is not unpacked.
            if (isToday) {
                File sourceFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                FileCommonUtils.moveFile(sourceFile, bakFilePath, detail.getFileName());
                result.add(detail);
                return result;
            }
            // Archives are unpacked into a temp subdirectory of the backup directory.
            String unZipDir = bakFilePath + File.separator + "temp";
            boolean unzipFlag = GZFileUtils.unZipFiles(bakFilePath + File.separator + detail.getFileName(), unZipDir);
            if (!unzipFlag) {
                throw new ReceiptException(
                        String.format(ResManager.loadKDString("回单压缩文件[%s]解压缩失败", "BankReceiptDownloadImpl_5", "ebg-receipt-banks-pab-dc",
                                new Object[0]), detail.getFileName()));
            }
            File unZipFile = FileCommonUtils.getFileByPath(unZipDir);
            if (unZipFile.isDirectory() && unZipFile.exists()) {
                // Each extracted file becomes a new detail named after itself and is moved up into
                // the backup directory. For example, an archive holding two PDFs yields two
                // details named after those PDFs.
                for (File receiptFile : unZipFile.listFiles()) {
                    DownloadListDetail downloadListDetail = new DownloadListDetail();
                    downloadListDetail.setFileLink(receiptFile.getName());
                    downloadListDetail.setFileName(receiptFile.getName());
                    result.add(downloadListDetail);
                    FileCommonUtils.moveFile(receiptFile, bakFilePath, receiptFile.getName());
                }
                // The temp directory is removed once its files have been moved out, and then the
                // downloaded archive is removed.
                FileCommonUtils.getFileByPath(unZipDir).delete();
                FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileName()).delete();
            } else {
                throw new ReceiptException(ResManager.loadKDString("回单文件不存在", "BankReceiptDownloadImpl_1", "ebg-receipt-banks-pab-dc",
                        new Object[0]));
            }
        } catch (Exception e) {
            String msg = ErrorMsgUtil.getSFTPErrorMSG(detail.getFileName(), e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // Closing on the last file happens whether its download succeeded or failed.
            if (isLastFile) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        return result;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Code that identifies this download handler, distinct from the list handler's code.
        return "PAB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("平安银行直连版回单文件下载", "BankReceiptDownloadImpl_4", "ebg-receipt-banks-pab-dc",
                new Object[0]);

    }

}
