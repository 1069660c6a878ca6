/*
 * Turns a receipt task's stored download list into renamed PDF files under the account-and-date
 * backup folder. doBiz resolves that folder, loads the task's DownloadListDetail records and
 * passes each one to download. download unzips the bank batch for the account and date when its
 * folder is missing, then moves the PDF with the bank's name out of it under the detail's file
 * name.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.hbb.dc.constant.HbbDcContants;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.DownloadUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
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
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Looks up both service fields in the Spring context; doBiz calls this first, so the fields
     * are assigned again on every run.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Accepts only a non-null request whose task status equals the DOWNLOADING id; a null status
     * returns false instead of failing on unboxing.
     */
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

    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // The backup folder is keyed by bank version, account and formatted transaction date;
        // extracted batch folders and renamed PDFs are placed under it.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId,accNo, LocalDateUtil.formatDate(transDate));
        long taskId = request.getTaskId();
        String bankLogin = request.getBankLoginId();
        // These are the records saved for this task id: each file name carries the account and
        // date, and each link names a PDF inside the extracted batch.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class,bankLogin);
        ChannelSftp sftp = null;
        if(bankFtpProperties.getReceiptAchieveWay().equals("sftp") && SFTPUtils.getInstance().isAbort(sftp)){
            sftp = SFTPUtils.getInstance().getSftp(request.getBankLoginId());
        }
        boolean isLastFile = false;
        for (int i = 0; i < downloadListDetails.size(); i++) {
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            boolean flag = download(downloadListDetail, bakFilePath, bankLogin, isLastFile);
            // download either returns true or throws, so a detail reaches the result only after
            // its PDF was found; one failure ends the loop and no partial list is returned.
            if (flag) {
                result.add(downloadListDetail);
            }
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * The account comes from token 0 and the date from token 1 of the file name split on
     * underscore, so a name A_D_J_M.pdf uses batch folder destFolder/D_A and target
     * destFolder/A_D_J_M.pdf.
     */
    public boolean download(DownloadListDetail detail, String destFolder, String bankLogin, boolean isLastFile) {
        String acNo = detail.getFileName().split(HbbDcContants.RECEIPTSEPERATOR)[0];//账号
        String transDate = detail.getFileName().split(HbbDcContants.RECEIPTSEPERATOR)[1];//日期
        File file = FileCommonUtils.getFileByPath(destFolder + File.separator + transDate + "_" + acNo);
        // unzip is called only while the date_account folder is absent, so later details of the
        // same account and date use that folder once it exists.
        if(!file.exists()){
            DownloadUtils.unzip(bankLogin,acNo,transDate);
        }

        File pdfFile = FileCommonUtils.getFileByPath(destFolder + File.separator + transDate + "_" + acNo + File.separator + detail.getFileLink());
        File baseDir = FileCommonUtils.getFileByPath(destFolder);
        File targetFile = FileCommonUtils.getFileByPath(destFolder + File.separator + detail.getFileName());
        // Both the source PDF and the target must resolve inside the backup folder, so a link or
        // name with '..' segments is rejected; the rename outcome is only logged and does not
        // change the return value.
        if (pdfFile.exists() && isInside(baseDir, pdfFile) && isInside(baseDir, targetFile)) {
            //原始文件命名
            boolean isSuccess = pdfFile.renameTo(targetFile);
            logger.info("文件重命名：{}-{}", pdfFile.getName(), isSuccess);
            return true;
        }
        // This is reached when the PDF is absent or either path falls outside the backup folder;
        // the message shows the source PDF path.
        throw new ReceiptException(String.format(ResManager.loadKDString("回单文件:%s不存在！",
            "BankReceiptDownloadImpl_3", "ebg-receipt-banks-hbb-dc"),pdfFile));
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. A trailing
     * separator is appended to the base so that a sibling such as /bak2/x is not counted as inside
     * /bak. An IOException while resolving counts as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "HBB_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("河北银行回单文件下载",
            "BankReceiptDownloadImpl_2", "ebg-receipt-banks-hbb-dc");
    }
}
