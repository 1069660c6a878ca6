/*
 * Downloads the receipt files listed for one download task into a local backup folder keyed by
 * bank version, account and transaction date, then reports which list rows are in place. match
 * admits only DOWNLOADING tasks. doBiz calls init for the service bean and walks the task's rows
 * in order. For each row still needing a file, it asks the bank to prepare the file, fetches it by
 * SFTP or through BankReceiptApiUtil as the login's FTP settings choose, and renames it. One SFTP
 * channel is shared across rows.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptDownLoadQueryApiImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 下载回单文件
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * Filled by init on every doBiz call from the Spring context; doBiz reads it right after, so
     * init must run first.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request){
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Null requests and requests with a missing status are treated as no match.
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

        String ftpPath = null;

        ChannelSftp sftp = null;

        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        //获取文件本地备份路径
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));

        // These per-login FTP settings choose below between sftp and bank_login and give the
        // remote folder.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);

        // Rows of this task, one per file; an empty list runs no download.
        List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(request.getTaskId());

        List<DownloadListDetail> resultList = new ArrayList<>(detailList.size());
        // Set on the last row, or on any failure, so the inner finally closes the SFTP channel
        // then; the outer finally closes it again on every exit from the loop.
        boolean isLastFile = false;
        try {
        for (int i = 0; i < detailList.size(); i++) {
            if (i == detailList.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail detail = detailList.get(i);
            // Rows already marked uploaded count as done, with no bank call.
            if (detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                resultList.add(detail);
                continue;
            }
            // newFileName is the row's final name for the local copy; fileName holds the file
            // link, the name under which the downloaded file arrives in bakFilePath.
            String newFileName = detail.getFileName();
            String fileName = detail.getFileLink();

            // A local copy under the final name means an earlier run already fetched it, so the
            // bank is not asked again.
            File receiptFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + newFileName);
            if (receiptFile.exists()) {
                resultList.add(detail);
                continue;
            }

            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
            paramMap.put("fileLink", detail.getFileLink());

            BankReceiptRequest receiptRequest = BankReceiptRequest.builder().
                    accNo(accNo)
                    .transDate(transDate)
                    .paramsMap(paramMap)
                    .build();

            // The bank is first asked through the query API to provide the file at fileLink. A
            // non-success code aborts the whole task with ReceiptDownLoadException, which is
            // thrown outside the inner catch and so is not rewrapped.
            IBankReceipt iBankReceipt = new BankReceiptDownLoadQueryApiImpl();
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest);
            if (receiptResponseEB.getCode() != BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
                throw new ReceiptDownLoadException(ResManager.loadKDString("发送回单下载请求失败", "BankReceiptDownloadImpl_3", "ebg-receipt-banks-ccb-dc", new Object[0]));
            }

            try {
                // With any way other than sftp or bank_login, no file is fetched and the row is
                // still added to the result.
                if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {

                    // A channel and remote folder are fetched only when isAbort returns true for
                    // the current channel, so later rows reuse one connection; an empty configured
                    // path falls back to /.
                    if (SFTPUtils.getInstance().isAbort(sftp)) {
                        sftp = SFTPUtils.getInstance().getSftp(bankLoginId);

                        ftpPath = bankFtpProperties.getFtpPath();

                        ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;

                    }

                    //sftp下载回单文件
                    SFTPUtils.getInstance().downloadSingleFile(ftpPath, detail.getFileLink(), bakFilePath, sftp);


                    //判断下载的文件中是否有匹配的文件
                    File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);

                    // The file arrived under its link name and is renamed to newFileName in the
                    // same folder.
                    if (file.exists()) {

                        //文件重命名
                        FileCommonUtils.moveFile(file, bakFilePath, newFileName);

                    } else {
                        logger.error("下载文件不存在，文件名：" + fileName);
                        throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("下载文件不存在，文件名：%s", "BankReceiptDownloadImpl_5", "ebg-receipt-banks-ccb-dc", new Object[0]), fileName));
                    }


                } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {

                    // Here the download goes through BankReceiptApiUtil built from account and
                    // date; as with sftp, the result is looked for in bakFilePath under the link
                    // name.
                    BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                    bankReceiptApiUtil.downloadReceiptFile(detail.getFileLink());

                    //判断下载的文件中是否有匹配的文件
                    File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);

                    if (!file.exists()) {
                        boolean result = false;
                        logger.error("下载文件不存在，文件名：" + fileName);
                        throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("下载文件不存在，文件名：%s", "BankReceiptDownloadImpl_5", "ebg-receipt-banks-ccb-dc", new Object[0]), fileName));
                    }


                    File newFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + newFileName);
                    // If the final name already exists, the fresh copy is deleted and continue
                    // leaves this row out of resultList; otherwise a failed rename aborts the
                    // task.
                    if (!newFile.exists()) {
                        boolean result = FileCommonUtils.moveFile(file, bakFilePath, newFileName);
                        if (!result) {
                            logger.error("path:{} {} 转移文件到 {} 失败", bakFilePath, fileName, newFileName);

                            throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("文件重命名失败，原文件:%1$s;新文件名：%2$s", "BankReceiptDownloadImpl_6", "ebg-receipt-banks-ccb-dc", new Object[0]), fileName, newFileName));
                        }
                    } else {
                        boolean isDelete = file.delete();
                        logger.error("文件名称：{} 删除结果：{} ", file.getName(), isDelete);
                        continue;
                    }
                }
                resultList.add(detail);
            } catch (Exception e) {
                // Any error in the fetch step, including the missing-file and rename errors above,
                // is rethrown as ReceiptException with a message built from the row's file name.
                String msg = ErrorMsgUtil.getSFTPErrorMSG(detail.getFileName(), e.getMessage());
                //出错时关闭sftp连接
                isLastFile = true;
                throw new ReceiptException(msg, e);
            } finally {
                if (isLastFile) {
                    SFTPUtils.getInstance().close(sftp);
                }
            }
        }
        } finally {
            SFTPUtils.getInstance().close(sftp);
        }
        // The result holds rows already uploaded, already on disk, or fetched in this run, in list
        // order.
        return BankReceiptHandleResponseEB.success(resultList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_DC_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版回单文件下载", "BankReceiptDownloadImpl_4", "ebg-receipt-banks-ccb-dc", new Object[0]);
    }
}
