package kd.ebg.receipt.banks.bcs.cmp.service;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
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
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Handles tasks in DOWNLOADING status. It fetches every file listed for the task into the backup
 * directory, then renames each file to its final name.
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * 批次表服务
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Looks up both services from the Spring context on every doBiz call. The request argument is
     * not used.
     */
    public void init(BankReceiptHandleRequest request) {
        // 从spring 容器中获取服务
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Matches only DOWNLOADING tasks. A null request or null status never matches.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (null == request) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (null == status) {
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
        // 从回单批次表中根据任务ID查询出批次数据
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // Eight digits with no separators, as the backup path lookup expects.
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // 回单文件备份地址，通过银行版本ID，账号，申请日期查询出备份地址
        String bankVersionId = request.getBankVersionId();
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, transDateStr);
        // 获取前置机参数，配置ftp参数和FTP登陆配置
        String bankLogin = request.getBankLoginId();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        ChannelSftp sftp = null;
        // One SFTP session is opened and shared by all files, but only for the "sftp" way. For any
        // other way, sftp stays null.
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            sftp = SFTPUtils.getInstance().getSftp(bankLogin);
        }
        try {
            // Any failed file aborts the whole task with a service exception. Files already
            // downloaded stay in the backup directory.
            for (DownloadListDetail downloadListDetail : downloadListDetails) {
                if (download(downloadListDetail, bakFilePath, accNo, transDate, bankFtpProperties, sftp)) {
                    logger.info("下载成功，文件名为{}", downloadListDetail.getFileName());
                } else {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("下载回单文件失败！", "BankReceiptDownloadImpl_0", "ebg-receipt-banks-bcs-cmp", new Object[0]));
                }
            }
        } finally {
            // Closes the session even when a download throws.
            if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        logger.info(">>>>>>>>>长沙银行-{}-{}-回单记录数量：{}", accNo, transDate, downloadListDetails.size());
        // Returns the same detail list that was read for the task.
        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }


    /**
     * 执行文件下载操作
     */
    public boolean download(DownloadListDetail downloadListDetail, String bakFilePath,
                            String accNo, LocalDate transDate, BankFtpProperties bankFtpProperties,
                            ChannelSftp sftp) {
        // The file is downloaded under this server-side name and only afterwards renamed to
        // getFileName.
        String fileName = downloadListDetail.getFileLink();
        try {
            // 基于配置走对应的下载策略
            boolean flag = false;
            // SFTP 策略
            if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                String sftpPath = bankFtpProperties.getFtpPath();
                flag = SFTPUtils.getInstance().downloadSingleFile(sftpPath, fileName, bakFilePath, sftp);
            }
            // 银行Api调用 策略
            else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                // 下载文件
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                flag = bankReceiptApiUtil.downloadReceiptFile(fileName, bakFilePath);
            }
            if (flag) {
                // 下载成功以后，按照规则重命名
                File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                FileCommonUtils.moveFile(file, bakFilePath, downloadListDetail.getFileName());
            }
            return flag;
        } catch (Exception e) {
            // Wraps every error, including a failed rename, as ReceiptException.
            throw new ReceiptException(e);
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
