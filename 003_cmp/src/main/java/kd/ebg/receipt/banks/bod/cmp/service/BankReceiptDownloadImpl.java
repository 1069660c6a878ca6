/*
 * Downloads the receipt files that an earlier list step recorded for one account and transaction
 * date, and saves them in the local backup folder for that date. doBiz looks up the task's
 * DownloadListDetail rows, picks SFTP or the bank-login front proxy from BankFtpProperties, and
 * calls download once per row. In SFTP mode one channel is opened up front and shared by every
 * call, and the call for the last row closes it. Each downloaded file is then renamed from its
 * bank link name to the name set by the list step.
 */
package kd.ebg.receipt.banks.bod.cmp.service;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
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
 * 东莞银行回单下载
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    /**
     * The two services are fetched from the Spring context in init on each doBiz call, not
     * injected.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }


    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only tasks in DOWNLOADING state are handled here, so this runs after
        // BankReceiptFetchListImpl has saved the file list.
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        // The backup folder is keyed by bank version, account and formatted date, and every file
        // in this task lands there.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        long taskId = request.getTaskId();
        String bankLogin = request.getBankLoginId();

        //要下载的文件列表
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        // The FTP/SFTP settings are read per bank login, and receiptAchieveWay decides between
        // "sftp" and "bank_login".
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);

        //下载文件用
        ChannelSftp sftp = null;
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            // The channel starts as null, so a connection is requested only when isAbort reports
            // it unusable; the same channel is then passed to every download call.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
        }

        //是否是最后一个下载任务,是的话,需要关闭sftp连接
        boolean isLastFile = false;
        for (int i = 0; i < downloadListDetails.size(); i++) {
            // The flag marks the final row so download closes the shared SFTP channel after that
            // file and not before.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }

            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            // Rows whose download reports failure return an empty list, so result holds only the
            // files that arrived.
            List<DownloadListDetail> details = download(downloadListDetail, bakFilePath, accNo, transDate, bankFtpProperties, sftp, isLastFile);
            result.addAll(details);
        }

        return BankReceiptHandleResponseEB.success(result);
    }


    public List<DownloadListDetail> download(DownloadListDetail detail, String bakFilePath, String accNo, LocalDate transDate, BankFtpProperties bankFtpProperties, ChannelSftp sftp, boolean isLastFile) {
        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();
        // LocalDate.toString gives yyyy-MM-dd, and removing the dashes gives yyyyMMdd. For account
        // 123 the remote path becomes separator, 123, separator, yyyyMMdd, using the local
        // File.separator.
        String date = transDate.toString().replace("-", "");
        String ftpPath = File.separator + accNo + File.separator + date;

        List<DownloadListDetail> result = new ArrayList<>(16);

        try {
            boolean flag = false;

            //如果是sftp方式获取回单文件
            if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {

                // A configured base path is put before the account/date path. When it is empty,
                // the account/date path is used alone.
                String sftpPath = EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? ftpPath : bankFtpProperties.getFtpPath() + ftpPath;
                flag = SFTPUtils.getInstance().downloadSingleFile(
                        sftpPath,
                        fileName,
                        bakFilePath,
                        sftp
                );
            }

            //如果是接口获取银行文件的方式获取回单文件
            else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {

                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                // In bank_login mode the front proxy path is always prefixed, even when it is
                // empty.
                String frontProxyPath = bankFtpProperties.getFrontProxyPath() + ftpPath;
                flag = bankReceiptApiUtil.downloadReceiptFileWithPath(frontProxyPath, fileName, bakFilePath);
            }


            // After a successful download the file saved under its link name is moved to the name
            // built by the list step.
            if (flag) {
                //下载成功,需要将下载的文件名称更名
                //下载的文件名
                final File saveFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                //重命名
                FileCommonUtils.moveFile(saveFile, bakFilePath, newFileName); //第一个参数是旧文件,最后一个参数是新的名字
                logger.info("东莞银行回单文件 " + detail.getFileName() + " 下载完成。");
                result.add(detail);
            }

        } catch (Exception e) {
            // Setting the flag before rethrowing makes the finally block close the SFTP channel,
            // because later rows will not run after the exception.
            isLastFile = true;
            throw new ReceiptException(e);
        } finally {
            // The close happens only in SFTP mode, since bank_login mode opens no channel.
            if (isLastFile && bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                SFTPUtils.getInstance().close(sftp);
            }
        }

        return result;
    }

    @Override
    public String getDeveloper() {
        return "null";
    }

    @Override
    public String getBizCode() {
        return "BOD_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("东莞银行回单下载", "BankReceiptDownloadImpl_0", "ebg-receipt-banks-bod-cmp", new Object[0]);
    }
}
