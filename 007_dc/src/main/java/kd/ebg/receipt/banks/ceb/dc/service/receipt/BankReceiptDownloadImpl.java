/*
 * Downloads the receipt files for one CEB_DC download task and returns the detail rows that now
 * have a local file. doBiz loads the task's detail rows and the login's config, then follows one
 * of two paths. In PDF mode, each missing file is requested from the bank and then pulled by SFTP
 * or the front proxy into the backup directory. In OFD mode, each detail's JSON link drives an
 * appointment query, a per-file OFD request, a zip fetch and a rename of every extracted receipt.
 * Parameters reach the bank request classes through the EBContext running params, so they are set
 * just before each call.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ceb.dc.constant.CebDcConstants;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.BankReceiptFileDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankOFDReceiptFileDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankReceiptFileAppointmentQueryImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.ReceiptQueryInfo;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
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

/**
 * Chosen by match for tasks in DOWNLOADING status. The two service fields stay null until init
 * runs at the start of doBiz.
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * Ignores the request and looks both services up from the Spring context each time it is
     * called.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Returns true only for a non-null request whose non-null task status equals the
        // DOWNLOADING id.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        } else return status == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        // Must run first, because selectByRefId and findById below use the services that init
        // assigns.
        init(request);
        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        String accNo = request.getAccNo();
        String bankVersionId = request.getBankVersionId();
        // Backup directory for this version, account and date. PDF files are checked for and saved
        // here, and OFD receipts are renamed into it.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        CebDCCommConfig config = EBConfigBuilder.getInstance()
                .buildConfig(CebDCCommConfig.class, bankLoginId);
        // Exact comparison, so only the literal PDF selects the per-file path and every other
        // value selects the OFD path.
        boolean isPdf = config.getReceiptFileType().equals(CebDcConstants.PDF);
        long taskId = request.getTaskId();
        // The detail rows registered against this task id. Each row drives one download in either
        // mode.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);


        // Built once for the task and shared by every download call, which reads
        // receiptAchieveWay, the FTP path and the front proxy path from it.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, bankLoginId);

        if (isPdf) {
            // isLastFile turns true only at the final index. With three details it is false for
            // i=0 and i=1 and true for i=2.
            boolean isLastFile = false;
            for (int i = 0; i < downloadListDetails.size(); i++) {
                if (i == downloadListDetails.size() - 1) {
                    isLastFile = true;
                }
                DownloadListDetail downloadListDetail = downloadListDetails.get(i);
                String fileName = downloadListDetail.getFileName();
                String receiptFilePath = bakFilePath + File.separator + fileName;
                File receiptFile = FileCommonUtils.getFileByPath(receiptFilePath);
                // A file already in the backup directory is reused without contacting the bank, so
                // a rerun of the task fetches only the missing files.
                if (!receiptFile.exists()) {
                    List<DownloadListDetail> details = download(downloadListDetail, isLastFile, bankLoginId, loginProperties, bankFtpProperties, config, bakFilePath);
                    result.addAll(details);
                } else {
                    result.add(downloadListDetail);
                }
            }
        } else {
            DownloadListTask task = downloadTaskService.findById(taskId);
            String bankLogin = EBContext.getContext().getBankLoginID();
            // The zip target folder is the bank-login backup root plus the formatted trans date.
            // It uses the login id from EBContext rather than the request.
            String bakPathParentPath = FileStorageUtil.getFileBakPath(bankLogin) + File.separator + transDateStr;
            for (int i = 0; i < downloadListDetails.size(); i++) {
                DownloadListDetail downloadListDetail = downloadListDetails.get(i);
                String fileLink = downloadListDetail.getFileLink();
                JSONObject jsonObject;
                try {
                    // fileLink must hold JSON carrying ClientBchID and ClientPchID. Unparseable
                    // text is rethrown as a ReceiptException that wraps the cause.
                    jsonObject = JSONObject.parseObject(fileLink);
                } catch (Exception e) {
                    throw new ReceiptException(e);
                }
                IBankReceipt bankReceiptFileAppointment = new BankReceiptFileAppointmentQueryImpl();
                Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
                paramMap.put("ClientBchID", jsonObject.get("ClientBchID"));
                paramMap.put("ClientPchID", jsonObject.get("ClientPchID"));
                BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramMap).build();
                // The appointment query returns a list of ReceiptQueryInfo, each giving a file
                // name and the bank-side path.
                BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) bankReceiptFileAppointment.doBiz(bankReceiptRequest);
                List<ReceiptQueryInfo> receiptQueryInfoList = (List<ReceiptQueryInfo>) receiptResponseEB.getData();
                for (ReceiptQueryInfo receiptQueryInfo : receiptQueryInfoList) {
                    String fileName = receiptQueryInfo.getFileName();
                    String filePath = receiptQueryInfo.getFilePath();
                    Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
                    runningParams.put("fileName", fileName);
                    runningParams.put("filePath", filePath);
                    // fileName and filePath travel in the context's running params, not in the
                    // request, which carries only the account and the date.
                    EBContext.getContext().setRunningParams(runningParams);
                    IBankReceipt bankOFDReceiptFileDownload = new BankOFDReceiptFileDownloadImpl();
                    BankReceiptRequest bankRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build();
                    bankOFDReceiptFileDownload.doBiz(bankRequest);
                    // Fetches the zip named by the query into bakPathParentPath. It throws if the
                    // zip is still absent afterwards, which aborts the whole task.
                    download(fileName, transDate, accNo, bankLoginId, bankFtpProperties, bakPathParentPath);
                    // Yields one detail row per receipt that the task holds for this zip.
                    List<DownloadListDetail> details = FileCommonUtils.getDetailList(task, fileName);
                    for (DownloadListDetail detail : details) {
                        String receiptName = detail.getFileName();
                        StringBuilder newReceiptName = new StringBuilder();
                        // Example: account 123, date string D and receipt a.ofd give the new name
                        // 123_D_a.ofd.
                        newReceiptName.append(accNo).append(CebDcConstants.RECEIPTSEPERATOR);
                        newReceiptName.append(transDateStr).append(CebDcConstants.RECEIPTSEPERATOR);
                        newReceiptName.append(receiptName);
                        StringBuilder receiptPath = new StringBuilder();
                        receiptPath.append(bakFilePath).append(File.separator).append(receiptName);
                        File receiptFile = FileCommonUtils.getFileByPath(receiptPath.toString());
                        // Only receipts that were moved successfully are kept. They get the new
                        // name and the original JSON link, and a failed move drops that receipt
                        // without an error.
                        boolean isRename = FileCommonUtils.moveFile(receiptFile, bakFilePath, newReceiptName.toString());
                        if (isRename) {
                            detail.setFileName(newReceiptName.toString());
                            detail.setFileLink(fileLink);
                            result.add(detail);
                        }
                    }
                }
            }
        }
        // Fails the task when nothing was gathered, including when the task has no detail rows at
        // all.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件为空", "BankReceiptDownloadImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]));
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * Asks the bank to prepare one PDF receipt, using the detail's fileLink as the bank file name.
     * It then fetches that file over SFTP or through the front proxy and renames it to the
     * detail's fileName. The returned list is empty when nothing arrived. In proxy mode the detail
     * is added once for each listed name that matched and was found locally.
     */
    public List<DownloadListDetail> download(DownloadListDetail detail, boolean isLastFile, String bankLoginId, BankLoginProperties loginProperties, BankFtpProperties bankFtpProperties, CebDCCommConfig config, String bakFilePath) {
        List<DownloadListDetail> result = new ArrayList<>(16);
        ChannelSftp sftp = null;
        LocalDate transDate = detail.getTransDate();
        // The yyyyMMdd form of the trans date names the dated folder on the SFTP server.
        String localDate = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String accNo = detail.getAccNo();
        String fileName = detail.getFileLink();
        loginProperties.getIp();
        loginProperties.getPort();
        config.getCipher();
        Map<String, String> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("fileName", fileName);
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build();
        // fileName is set in the running params before the bank call. Afterwards it is removed and
        // the params are set again, so later calls in this context do not see it.
        EBContext.getContext().setRunningParams(paramsMap);
        IBankReceipt iBankReceipt = new BankReceiptFileDownloadImpl();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest);
        paramsMap.remove("fileName");
        EBContext.getContext().setRunningParams(paramsMap);

        String sftp_path = bankFtpProperties.getFtpPath();
        // An empty FTP path gives /yyyyMMdd, otherwise ftpPath/yyyyMMdd.
        sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            // sftp is still null here, and isAbort decides whether a new connection is opened for
            // bankLoginId.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            }
            try {
            boolean flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, detail.getFileLink(), bakFilePath, sftp);
            // If the trans-date folder fails, the download is retried from today's folder.
            // localDate is overwritten, so the log shows the date of the last attempt.
            if (!flag) {
                localDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
                sftp_path = bankFtpProperties.getFtpPath();
                sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;
                flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, detail.getFileLink(), bakFilePath, sftp);
            }
            logger.info("CEB_DC-sftp下载-{}-{}-压缩包：{}-下载是否成功：{}", accNo, localDate, detail.getFileLink(), flag);
            // The file arrives under the bank's name, which is the fileLink. It is then moved to
            // the detail's fileName and its full path is recorded as bankFilePath.
            File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileLink());
            if (file.exists()) {
                FileCommonUtils.moveFile(file, bakFilePath, detail.getFileName());
                detail.setBankFilePath(bakFilePath + File.separator + detail.getFileName());
                result.add(detail);
            }
            } finally {
                // Runs even when the download throws, so the connection is released on both
                // success and failure.
                SFTPUtils.getInstance().close(sftp);
            }
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
            logger.info("光大银行通过代理获取回单文件=====");
            logger.info("光大银行通过代理获取回单文件===== transDate {}", localDate);
            // Lists the proxy files that match the fileLink for the trans date. If none match, it
            // lists again for today and switches ftpPath to today's folder.
            List<String> tempFiles = getFileByName(detail.getFileLink(), accNo, transDate);
            logger.info("光大银行通过代理获取回单文件===== tempFiles {}", tempFiles.toString());
            // Joining a LocalDate into the string uses its ISO form, so the proxy folder is named
            // yyyy-MM-dd, unlike the yyyyMMdd SFTP folder.
            String ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + transDate;
            if (tempFiles == null || tempFiles.size() == 0) {
                tempFiles = getFileByName(detail.getFileLink(), accNo, LocalDate.now());
                ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + LocalDate.now();
            }
            if (tempFiles != null && tempFiles.size() != 0) {
                logger.info("光大银行-前置机获取返回的文件个数：{}", tempFiles.size());
                for (String tempFileName : tempFiles) {
                    // Only listed names that contain the fileLink trigger a download, and each
                    // such match repeats the same fetch.
                    if (tempFileName.contains(detail.getFileLink())) {
                        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                        // fileName here is the detail's fileLink, so the proxy is asked for the
                        // bank-side name.
                        boolean flag = bankReceiptApiUtil.downloadReceiptFileWithPath(ftpPath, fileName, bakFilePath);
                        File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileLink());
                        logger.info("光大银行通过代理获取回单文件=====使用当前时间获取-isExists:{} fileName {} {}", file.exists(), detail.getFileName(), result);

                        if (file.exists()) {
                            logger.info("光大银行通过代理获取回单文件=====重命名: path:{} ", bakFilePath + detail.getFileName());
                            flag = FileCommonUtils.moveFile(file, bakFilePath, detail.getFileName());
                            logger.info("光大银行通过代理获取回单文件====重命名结果:{} ", result);
                            detail.setBankFilePath(bakFilePath + File.separator + detail.getFileName());
                            result.add(detail);
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
        // Any receiptAchieveWay other than sftp or bank_login fetches nothing and returns an empty
        // list.
        return result;
    }

    /**
     * Fetches one OFD zip for the trans date, falling back to today's folder, into
     * bakPathParentPath. It returns nothing and signals failure only through the existence check
     * at the end.
     */
    public void download(String zipName, LocalDate transDate, String accNo, String bankLoginId, BankFtpProperties bankFtpProperties, String bakPathParentPath) {
        ChannelSftp sftp = null;
        String localDate = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            String sftp_path = bankFtpProperties.getFtpPath();
            // Same folder rule as the PDF path: /yyyyMMdd or ftpPath/yyyyMMdd.
            sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            }
            boolean flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipName, bakPathParentPath, sftp);
            if (!flag) {
                localDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
                sftp_path = bankFtpProperties.getFtpPath();
                sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;
                flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipName, bakPathParentPath, sftp);
            }
            logger.info("CEB_DC-OFD压缩包sftp下载-{}-{}-压缩包：{}-下载是否成功：{}", accNo, localDate, zipName, flag);
            // The connection is closed after both attempts.
            SFTPUtils.getInstance().close(sftp);
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
            // The proxy folder uses the LocalDate's ISO form, and it is switched to today's folder
            // when the trans-date listing is empty.
            String ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + transDate;
            List<String> tempFiles = getFileByName(zipName, accNo, transDate);
            logger.info("光大银行通过代理获取回单文件===== tempFiles {}", tempFiles.toString());
            if (tempFiles == null || tempFiles.size() == 0) {
                tempFiles = getFileByName(zipName, accNo, LocalDate.now());
                ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + LocalDate.now();
            }
            // The download is attempted only when the listing for either date matched something.
            if (tempFiles != null && tempFiles.size() != 0) {
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                boolean flag = bankReceiptApiUtil.downloadReceiptFileWithPath(ftpPath, zipName, bakPathParentPath);
                logger.info("CEB_DC-OFD压缩包代理程序下载-{}-{}-压缩包：{}-下载是否成功：{}", accNo, localDate, zipName, flag);
            }
        }
        // Checked whatever the fetch mode, so an unknown receiptAchieveWay or a failed fetch both
        // end in a ReceiptException naming the zip.
        File file = FileCommonUtils.getFileByPath(bakPathParentPath + File.separator + zipName);
        if (!file.exists()) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(ResManager.loadKDString("压缩包：[", "BankReceiptDownloadImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0])).append(zipName)
                    .append(ResManager.loadKDString("]不存在", "BankReceiptDownloadImpl_2", "ebg-receipt-banks-ceb-dc", new Object[0]));
            throw new ReceiptException(errorMsg.toString());
        }
    }

    /**
     * Lists the names on the proxy that match matchString for the given account and date.
     */
    private List<String> getFileByName(String matchString, String accNo, LocalDate transDate) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.getFileByName(matchString);
    }

    /**
     * No developer is reported for this handler.
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed business code that identifies this handler.
     */
    public String getBizCode() {
        return "CEB_DC_BankReceiptDownload";
    }

    /**
     * Localized description: CEB receipt file download.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行回单文件下载", "BankReceiptDownloadImpl_3", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }
}
