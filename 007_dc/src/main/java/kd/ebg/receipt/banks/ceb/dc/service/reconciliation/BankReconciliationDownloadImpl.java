/*
 * Runs the download stage of a reconciliation task for this bank. For each detail from the earlier
 * stage, it parses the detail's fileLink JSON to get the batch IDs and asks the bank which files
 * that batch holds. For each file it tells the bank to deliver it, then pulls the zip into a local
 * folder by SFTP or through the front proxy. It then renames each statement file listed for that
 * zip to account_date_name. The file name and path reach the delivery call only through EBContext
 * running params, so they are set before each call. If no file is renamed, the task fails.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation;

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
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.ReceiptQueryInfo;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api.BankOFDReconciliationFileDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api.BankReconciliationFileAppointmentQueryImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationDownloadHandleImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * 对账单OFD文件下载并重命名
 *
 */
public class BankReconciliationDownloadImpl extends AbstractBankReconciliationDownloadHandleImpl implements IBankReconciliationHandle {
    /**
     * Used only by download to log whether each zip was fetched.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationDownloadImpl.class);

    /**
     * The support check comes before the status check, so an unsupported bank login throws even
     * for requests in another status. A null request or status returns false.
     */
    @Override
    public boolean match(BankReconciliationHandleRequest request) {
        if (request == null)
            return false;
        // The login ID comes from EBContext, not from the request.
        if (!RequestContextUtils.isSupportReconciliation(EBContext.getContext().getBankLoginID())) {
            throw new ReceiptException(ResManager.loadKDString("该银行不支持对账单","BankReconciliationDownloadImpl_0","ebg-receipt-banks-ceb-dc",new Object[0]));
        }
        Integer status = request.getTaskStatus();
        if (status == null)
            return false;
        // Only DOWNLOADING tasks are handled here; the fetch-list handler takes PROCESSING tasks.
        if (status != TaskStatus.DOWNLOADING.getId())
            return false;
        return true;
    }

    @Override
    public BankReconciliationHandleResponseEB doBiz(BankReconciliationHandleRequest request) {
        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        String accNo = request.getAccNo();
        String bankVersionId = request.getBankVersionId();
        // Renamed statement files end up in this folder, keyed by bank version, account and date.
        // It is a different folder from bakPathParentPath, which is keyed by login and date and is
        // where the zip is downloaded.
        String bakFilePath = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(bankVersionId, accNo,
                LocalDateUtil.formatDate(transDate));
        // Each detail's fileLink holds the JSON text that the fetch-list stage stored from the
        // bank's appointment response.
        List<ReconciliationDetail> downloadListDetails = request.getDetails();
        List<ReconciliationDetail> result = new ArrayList<>(16);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        ReconciliationInfo task = request.getTask();
        // 根据linkUrl中的文件名下载单个文件
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bakPathParentPath = FileStorageUtil.getReconciliationFileBakPath(bankLogin) + File.separator + transDateStr;
        for (int i = 0; i < downloadListDetails.size(); i++) {
            ReconciliationDetail downloadListDetail = downloadListDetails.get(i);
            String fileLink = downloadListDetail.getFileLink();
            JSONObject jsonObject;
            try {
                // A fileLink that fails to parse aborts the whole task, not just this detail.
                jsonObject = JSONObject.parseObject(fileLink);
            }catch(Exception e) {
                throw new ReceiptException(e);
            }
            IBankReconciliation bankReconciliationFileAppointment = new BankReconciliationFileAppointmentQueryImpl();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            // Only ClientBchID and ClientPchID are forwarded. A missing key is stored as null.
            paramMap.put("ClientBchID", jsonObject.get("ClientBchID"));
            paramMap.put("ClientPchID", jsonObject.get("ClientPchID"));
            BankReconciliationRequest bankReconciliationRequest = BankReconciliationRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramMap).build();
            BankReconciliationResponseEB reconciliationResponseEB = (BankReconciliationResponseEB)bankReconciliationFileAppointment.doBiz(bankReconciliationRequest);

            // The cast assumes the appointment query returns a list of ReceiptQueryInfo. Each
            // entry names one file and its path on the bank side.
            List<ReceiptQueryInfo> receiptQueryInfoList = (List<ReceiptQueryInfo>)reconciliationResponseEB.getData();
            for (ReceiptQueryInfo receiptQueryInfo : receiptQueryInfoList) {
                String fileName = receiptQueryInfo.getFileName();
                String filePath = receiptQueryInfo.getFilePath();
                Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
                runningParams.put("fileName", fileName);
                runningParams.put("filePath", filePath);
                // The delivery request below carries only account and date, so the file name and
                // path travel through this context map. Each file replaces the previous map.
                EBContext.getContext().setRunningParams(runningParams);
                IBankReconciliation bankOFDReconciliationFileDownload = new BankOFDReconciliationFileDownloadImpl();
                BankReconciliationRequest bankRequest = BankReconciliationRequest.builder().accNo(accNo).transDate(transDate).build();
                // The return value is not checked. Success is judged later by whether download
                // finds the zip on disk.
                bankOFDReconciliationFileDownload.doBiz(bankRequest);

                // download throws when the zip is absent, so one missing zip stops the whole task
                // and discards earlier results.
                download(fileName, transDate, accNo, bankLoginId, bankFtpProperties,bakPathParentPath);

                // 获取压缩包内的对账单文件详细信息列表
                List<ReconciliationDetail> details = FileCommonUtils.getDetailList(task,fileName);
                // 命名规则：账号_交易日期_原文件名
                for (ReconciliationDetail detail : details) {
                    String ofdName = detail.getFileName();
                    StringBuilder newReceiptName = new StringBuilder();
                    newReceiptName.append(accNo).append("_");
                    newReceiptName.append(transDateStr).append("_");
                    newReceiptName.append(ofdName);
                    StringBuilder receiptPath = new StringBuilder();
                    // The file is looked up by its original name in bakFilePath and then renamed
                    // in place. For example, account A, date D and a.ofd become A_D_a.ofd.
                    receiptPath.append(bakFilePath).append(File.separator).append(ofdName);
                    File receiptFile = FileCommonUtils.getFileByPath(receiptPath.toString());
                    // When the move fails, the detail is dropped without error, and only the
                    // empty-result check below can catch it.
                    boolean isRename = FileCommonUtils.moveFile(receiptFile, bakFilePath, newReceiptName.toString());
                    // 重命名成功才加入到集合中
                    if (isRename) {
                        detail.setFileName(newReceiptName.toString());
                        // Every renamed detail keeps the JSON link of the detail that produced it,
                        // so later stages still see the batch IDs.
                        detail.setFileLink(fileLink);
                        result.add(detail);
                    }
                }
            }
        }
        // This also throws when the request had no details at all.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的对账单文件为空","BankReconciliationDownloadImpl_1","ebg-receipt-banks-ceb-dc",new Object[0]));
        }
        return BankReconciliationHandleResponseEB.success(result);
    }

    /**
     * Fetches one zip into bakPathParentPath, using the way set by receiptAchieveWay: "sftp" or
     * "bank_login". With any other value nothing is fetched, and the method throws unless the zip
     * is already on disk.
     */
    public void download(String zipName, LocalDate transDate, String accNo, String bankLoginId, BankFtpProperties bankFtpProperties, String bakPathParentPath) {
        ChannelSftp sftp = null;
        // The remote folder name is the date in eight-digit yyyyMMdd form.
        String localDate = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {// 通过sftp方式获取
            String sftp_path = bankFtpProperties.getFtpPath();
            // An empty ftpPath gives "/yyyyMMdd"; otherwise the date folder is appended, as in
            // ftpPath/yyyyMMdd.
            sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;

            // sftp is null at this point. A channel is opened for this login when isAbort reports
            // it unusable, and it is closed at the end of this branch.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            }
            boolean flag = false;
            // The transaction-date folder is tried only if it exists; otherwise flag stays false
            // and the fallback runs.
            if (SFTPUtils.getInstance().isDirExist(sftp_path, sftp)) {
                flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipName, bakPathParentPath, sftp);
            }

            // 按交易日期目录未下载成功时，改从当天日期目录下载
            if (!flag) {
                // The fallback rebuilds the path with today's date and downloads without checking
                // that the folder exists.
                localDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
                sftp_path = bankFtpProperties.getFtpPath();
                sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;
                flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipName, bakPathParentPath, sftp);
            }

            // localDate here is whichever date folder was tried last.
            logger.info("CEB_DC-OFD压缩包sftp下载-{}-{}-压缩包：{}-下载是否成功：{}", accNo, localDate, zipName, flag);
            SFTPUtils.getInstance().close(sftp);

        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {// 通过代理程序方式获取
            // ftpPath路径，传银行那边的路径地址
            String ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + transDate;
            List<String> tempFiles = getFileByName(zipName, accNo, transDate);
            logger.info("光大银行通过代理获取对账单文件===== tempFiles {}", tempFiles);
            if (tempFiles == null || tempFiles.size() == 0) {
                // When nothing matches for the transaction date, both the lookup and the proxy
                // folder switch to today's date.
                tempFiles = getFileByName(zipName, accNo, LocalDate.now());
                ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + LocalDate.now();
            }
            // If neither lookup finds a match, no download is tried, and the existence check below
            // throws.
            if (tempFiles != null && tempFiles.size() != 0) {
                // 通过代理程序下载压缩包
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                // flag is only logged; the file check below decides the outcome.
                boolean flag = bankReceiptApiUtil.downloadReceiptFileWithPath(ftpPath, zipName, bakPathParentPath);

                logger.info("CEB_DC-OFD压缩包代理程序下载-{}-{}-压缩包：{}-下载是否成功：{}", accNo, localDate, zipName, flag);
            }
        }

        // 判断是否成功获取到文件
        File file = FileCommonUtils.getFileByPath(bakPathParentPath + File.separator + zipName);
        if (!file.exists()) {
            //边界-异常：压缩包文件不存在
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(ResManager.loadKDString("压缩包：[","BankReconciliationDownloadImpl_2","ebg-receipt-banks-ceb-dc",new Object[0])).append(zipName).append(ResManager.loadKDString("]不存在","BankReconciliationDownloadImpl_3","ebg-receipt-banks-ceb-dc",new Object[0]));
            throw new ReceiptException(errorMsg.toString());
        }
    }

    //按名称查询文件
    private List<String> getFileByName(String matchString, String accNo, LocalDate transDate) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.getFileByName(matchString);
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        // This code identifies this handler; the fetch-list handler uses a separate code.
        return "CEB_DC_BankReconciliationDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行对账单文件下载","BankReconciliationDownloadImpl_4","ebg-receipt-banks-ceb-dc",new Object[0]);
    }
}
