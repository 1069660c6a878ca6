/*
 * Builds the list of receipt files for a task in processing status. For a current-day task it
 * queries transactions through DY47. Each returned JSON object becomes a detail whose name encodes
 * account, date, host serial, debit flag and amount, and whose link carries the accept number that
 * the download step later uses. For earlier days it looks for a dated zip in the backup folder. If
 * the zip is missing, it fetches it by SFTP, through the front proxy or through WJ01, then builds
 * the details from the zip. The services come from the Spring context in init, which doBiz calls
 * first.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import com.alibaba.fastjson.JSONObject;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.spdb.dc.constants.Constants;
import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.DY47Impl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ01Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public DownloadTaskService downloadTaskService;

    /**
     * Looks up both services in the Spring context; doBiz calls this first, so the fields are null
     * until a request has been handled.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    /**
     * Accepts only non-null requests whose task status equals PROCESSING. A missing status counts
     * as no match and is never compared.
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
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    public boolean isBreak() {
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        // Both paths take the account and date from the stored task. Only the choice between the
        // paths reads the request's own date.
        DownloadListTask task = downloadTaskService.findById(taskId);

        List<DownloadListDetail> result = new ArrayList<>(16);
        String accNo = task.getAccNo();
        // The date is formatted as yyyyMMdd. This one string feeds the bank requests, the
        // generated file names, the backup subfolder and the zip name.
        String transDate = task.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String bankLogin = EBContext.getContext().getBankLoginID();
        if (bankReceiptHandleRequest.getTransDate().isEqual(LocalDate.now())) {
            //Sends a request for information to the bank only on the current day
            logger.info("准备调用DY47接口发起前置请求");
            try {
                // DY47Impl returns one JSON string per transaction. A key missing from an object
                // comes back from getString as null and is appended to the name as the text null.
                List<String> sList = DY47Impl.getInstance().postRequest(accNo, transDate);
                logger.info("DY47请求完毕，返回的交易明细数量为："+ sList.size());
                logger.info("DY47返回的json集合："+sList);
                for (String s : sList) {
                    DownloadListDetail detail = new DownloadListDetail();
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    //交易流水号
                    String acceptNo = jsonObject.getString("acceptNo");
                    //外部流水号
                    String hostGyno = jsonObject.getString("hostGyno");
                    //交易金额
                    String transAmount = jsonObject.getString("transAmount");
                    //借贷标识
                    String debitFlag = jsonObject.getString("debitFlag");
                    // The name pattern is
                    // accNo_date_hostGyno_debitFlag_transAmount_receipt_date.pdf. For example,
                    // account 123, host serial H1, flag D and amount 10.00 give
                    // 123_<date>_H1_D_10.00_receipt_<date>.pdf.
                    StringBuilder fileNameBuilder = new StringBuilder();
                    fileNameBuilder.append(accNo).append("_");
                    fileNameBuilder.append(transDate).append("_");
                    fileNameBuilder.append(hostGyno).append("_");
                    fileNameBuilder.append(debitFlag).append("_");
                    fileNameBuilder.append(transAmount).append("_");
                    fileNameBuilder.append("receipt").append("_");
                    fileNameBuilder.append(transDate).append(".pdf");
                    detail.setFileName(fileNameBuilder.toString());
                    // The accept number is stored as the file link; BankReceiptDownloadImpl later
                    // sends this link to WJ12 as the receipt number.
                    detail.setFileLink(acceptNo);
                    result.add(detail);
                }
            } catch (Exception e) {
                throw new ReceiptException(ResManager.loadKDString("当日回单异常：", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-spdb-dc"), e);
            }
            // The current-day path returns its list directly, so an empty DY47 result is reported
            // as success. The earlier-day path below does not do this.
            return BankReceiptHandleResponseEB.success(result);
        }
        try {
            // Bank settings are read per bank login. The zip is expected in the login's backup
            // path, inside a folder named after the yyyyMMdd date.
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            String bakPath = FileStorageUtil.getFileBakPath(bankLogin) + File.separator + transDate;
            File bakFile = FileCommonUtils.getFileByPath(bakPath);
            boolean downloadFlag = false;
            String zipFileName = "Receipt_" + transDate + ".zip";
            File receiptFile = FileCommonUtils.getFileByPath(bakFile + File.separator + zipFileName);
            // A zip already on disk is reused without contacting the bank, so running the same
            // date again does not download again.
            if (receiptFile.exists()) {
                //已存在文件直接返回明细
                result = FileCommonUtils.getDetailList(task, zipFileName);
            } else {
                //不存在文件的，按推送方式拉取压缩文件
                if (config.getPushWay().equals(SpdbDcConstants.PUSH_WAY_SFTP)) {
                    // In SFTP mode the receipt achieve way picks the channel. With sftp the remote
                    // folder is listed, defaulting to / when no path is configured. With
                    // bank_login the file comes through the front proxy. Any other value leaves
                    // downloadFlag false.
                    BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
                    if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                        downloadFlag = ftpDownload(bakPath, zipFileName, EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath());
                    } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                        downloadFlag = frontProxyDownload(zipFileName, accNo, task.getTransDate(), bakPath);
                    }
                }
                // In API mode the zip name comes from WJ01 instead of the Receipt_ pattern, and a
                // non-empty name alone marks the download as done. The two push-way checks are
                // independent, so a push way that matches neither leaves downloadFlag false.
                if (config.getPushWay().equals(SpdbDcConstants.PUSH_WAY_API)) {
                    //API
                    logger.info("准备调用WJO1接口获取回单");
                    logger.info("类实例化");
                    WJ01Impl wj01Impl = WJ01Impl.getInstance();
                    zipFileName = wj01Impl.postRequest(accNo, transDate, bakPath);
                    if (StringUtils.isNotEmpty(zipFileName)) {
                        downloadFlag = true;
                    }
                    logger.info("准备调用WJO1接口获取回单完成");
                }
                // Details are built only after a successful download; otherwise result stays empty
                // and the check below fails the task.
                if (downloadFlag) {
                    logger.info("下载文件" + zipFileName + "成功..");
                    //若下载成功，解析记入明细并返回
                    result = FileCommonUtils.getDetailList(task, zipFileName);
                }
            }
        } catch (Exception e) {
            // Any failure in the config lookup, the download or the parsing is logged and rethrown
            // as a ReceiptException that carries the original message.
            logger.error(e.getMessage());
            throw new ReceiptException(String.format(ResManager.loadKDString("获取回单列表失败：%s", "BankReceiptFetchListImpl_5", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);
        }

        // This check sits outside the try, so its message reaches the caller without being wrapped
        // again.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_2", "ebg-receipt-banks-spdb-dc"));
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * 前置模式获取
     *
     * @return true -  成功 ，false - 失败
     */
    private boolean frontProxyDownload(String orgFileName, String accNo, LocalDate date, String destFolder) {
        // Builds a BankReceiptApiUtil for the account and date, asks it to fetch the original file
        // name into destFolder, and returns its boolean unchanged.
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, date);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName, destFolder);
    }

    /**
     * sftp模式获取
     *
     * @return true -  成功 ，false - 失败
     */
    private boolean ftpDownload(String destFolder, String orgFileName, String ftpPath) {

        // The result reflects the last listed entry whose name matches exactly. With no match or
        // an empty listing it returns false, and the caller ends with an empty list.
        boolean downloadFlag = false;
        ChannelSftp sftp = null;
        try {
            //download zip file
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            if (null == sftp) {
                throw new ReceiptException(ResManager.loadKDString("sftp连接失败", "BankReceiptFetchListImpl_3", "ebg-receipt-banks-spdb-dc"));
            }
            Vector ls = sftp.ls(ftpPath);
            if (Objects.nonNull(ls) && ls.size() > 0) {
                for (Object lsObj : ls) {
                    ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) lsObj;
                    if (file.getFilename().equals(orgFileName)) {
                        downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception is converted into an SFTP error message and rethrown, including the
            // connection failure thrown above.
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // The channel is handed to close on every outcome, even when it was never opened.
            SFTPUtils.getInstance().close(sftp);
        }
        return downloadFlag;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Produces SPDB_DC_BankReceiptFetchList, the code that identifies this handler.
        return Constants.bankVersionId + "_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("获取上海浦东发展银行直联版回单文件列表", "BankReceiptFetchListImpl_4", "ebg-receipt-banks-spdb-dc");
    }
}
