/*
 * Builds the receipt list for one account and business date while its task is in the processing
 * state. doBiz asks the bank receipt API for the receipt entries. It then fetches that day's zip
 * packages into the account/date backup directory, over SFTP or through the bank front-end API as
 * configured, and unzips them so the PDFs sit directly in that directory. Each listed receipt's
 * PDF is renamed from its receipt number to account_date_serial.pdf, and one DownloadListDetail is
 * returned per entry. init must run first because it fills the two service fields, which are
 * otherwise null.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.fetch;

import com.alibaba.fastjson.JSONObject;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.bjb.dc.service.receipt.api.BankReceiptInfoRequestImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 回单获取清单
 *
 */
public class ReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "RECEIPT_FETCHLIST";
    }

    public String getBizDesc() {
        return "";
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

        // Matches only a task whose status equals the PROCESSING id; a null request or null status
        // never matches.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }

        return true;
    }

    /**
     * 查询回单清单，下载并解压回单压缩包，
     * 将回单pdf按 账号_日期_流水号.pdf 重命名后转为 DownloadListDetail 记录
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        // Runs init so that the service fields are set before anything in this call uses them.
        this.init(request);

        //回单结果
        List<DownloadListDetail> result = new ArrayList<>(16);

        //获取账号和日期，作为目录存储文件
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        //获取回单存储目录
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("BJB_DC", accNo, transDateStr);
        //通过接口查询出回单清单
        Map<String, JSONObject> queryReceiptList = BankReceiptInfoRequestImpl.queryReceiptList(accNo, transDate);
        // An empty list stops the task before any file is fetched, so nothing is downloaded for a
        // day with no receipts.
        if (queryReceiptList.isEmpty()) {//为空代表查不到回单信息
            throw new ReceiptException(ResManager.loadKDString("没有回单记录", "ReceiptFetchListImpl_0", "ebg-receipt-banks-bjb-dc", new Object[0]));
        }
        //获取远程文件服务器上的压缩包
        //用业务日期作为查询sftp的匹配条件
        StringBuilder matchStr = new StringBuilder();
        matchStr.append(transDateStr);
        // The formatted business date is the only match string, so every package whose name
        // contains it is fetched and unzipped. The returned flag is only logged and does not
        // control the loop below.
        boolean isDownload = download(bakFilePath, String.valueOf(matchStr), request);
        logger.info("是否下载成功：{}", isDownload);
        for (Map.Entry<String, JSONObject> entry : queryReceiptList.entrySet()) {
            String receiptNo = entry.getKey();
            JSONObject jsonObject = entry.getValue();
            String serialNo = jsonObject.getString("serialNo");
            DownloadListDetail downloadListDetail = new DownloadListDetail();
            StringBuilder receiptName = new StringBuilder();
            // The target name is account_date_serial.pdf. For example, account 6222 with serialNo
            // S01 and receipt number R9 turns R9.pdf into 6222_<formatted date>_S01.pdf.
            receiptName.append(accNo).append("_");
            receiptName.append(transDateStr).append("_");
            receiptName.append(serialNo).append(".pdf");
            //解压后的原文件名
            String oldReceiptName = receiptNo + ".pdf";
            File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
            // Looks for an exact name match among the files already moved out of the unzip temp
            // folder. A receipt that the API lists but that no package contains fails the whole
            // task, and files renamed for earlier entries stay renamed.
            File[] receiptFileArray = bakFile.listFiles(file -> Objects.equals(file.getName(), oldReceiptName));
            if (receiptFileArray.length == 0) {
                throw new ReceiptException(String.format(ResManager.loadKDString("找不到文件名为：[%s]的文件，请检查前置机目录上的压缩包里面是否存在该文件", "ReceiptFetchListImpl_1", "ebg-receipt-banks-bjb-dc", new Object[0]), oldReceiptName));
            }
            File oldReceipt = receiptFileArray[0];
            //文件移动到pdf保存文件
            FileCommonUtils.moveFile(oldReceipt, bakFilePath, receiptName.toString());
            //记录pdf文件名
            downloadListDetail.setFileLink(oldReceipt.getName());
            downloadListDetail.setFileName(receiptName.toString());
            result.add(downloadListDetail);
        }

        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * Picks the transport from the receiptAchieveWay setting of the bank login. With sftp it lists
     * and downloads from the configured path, with bank_login it goes through the front-end
     * receipt API, and with any other value it fetches nothing. Each downloaded zip is unzipped
     * straight away by listReceiptFile. A missing package or a failed download throws
     * ReceiptException, and every path that completes returns false.
     */
    public boolean download(String bakFilePath, String matchStr, BankReceiptHandleRequest request) {
        String bankLoginId = request.getBankLoginId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        ChannelSftp sftp = null;
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        String suffix = ".zip";
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            String sftp_path = bankFtpProperties.getFtpPath();
            // An empty configured path falls back to the SFTP root.
            sftp_path = EBGStringUtils.isNotEmpty(sftp_path) ? sftp_path : "/";
            try {
                sftp = SFTPUtils.getInstance().getSftp();
                // If no channel is obtained, nothing is downloaded and no error is raised.
                if (sftp != null && EBGStringUtils.isNotEmpty(sftp_path)) {
                    List<String> fileList = getFileByNameOfSFTP(sftp_path, matchStr, suffix, sftp);
                    List<String> zipFileNames = fileList;
                    if (zipFileNames.isEmpty()) {
                        throw new ReceiptException(String.format(ResManager.loadKDString("文件下载失败，请检查SFTP目录是否存在日期为%s的文件", "ReceiptFetchListImpl_2", "ebg-receipt-banks-bjb-dc", new Object[0]), matchStr));
                    }
                    for (String zipFileName : zipFileNames) {
                        boolean flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipFileName, bakFilePath, sftp);
                        if (!flag) {
                            throw new ReceiptException(String.format(ResManager.loadKDString("文件[%s]下载失败，请检查SFTP目录是否存在该文件", "ReceiptFetchListImpl_3", "ebg-receipt-banks-bjb-dc", new Object[0]), zipFileName));
                        }
                        this.listReceiptFile(bakFilePath, zipFileName);
                    }
                }
            } catch (Exception e) {
                logger.error("sftp下载回单文件失败，失败原因：", e);
                // Every failure inside the try, including the ReceiptExceptions thrown above, is
                // logged and rethrown with the same list-traversal message, keeping the original
                // cause.
                throw new ReceiptException(String.format(ResManager.loadKDString("通过sftp遍历文件列表失败：%s", "ReceiptFetchListImpl_8", "ebg-receipt-banks-bjb-dc", new Object[0]), e.getMessage()), e);
            } finally {
                // The channel is closed whether the download succeeded or failed.
                SFTPUtils.getInstance().close(sftp);
            }
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
            List<String> fileList = getFileByNameOfBankProxy(matchStr, accNo, transDate, suffix);
            List<String> zipFileNames = fileList;
            if (zipFileNames.isEmpty()) {
                throw new ReceiptException(String.format(ResManager.loadKDString("文件下载失败，请检查前置机回单目录下是否存在日期为%s的文件", "ReceiptFetchListImpl_4", "ebg-receipt-banks-bjb-dc", new Object[0]), matchStr));
            }
            for (String zipFileName : zipFileNames) {
                // A new API helper is built for each package, bound to the same account and date.
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                boolean flag = bankReceiptApiUtil.downloadReceiptFile(zipFileName, bakFilePath);
                if (!flag) {
                    throw new ReceiptException(String.format(ResManager.loadKDString("总包文件[%s]下载失败，请检查前置机目录是否存在该文件", "ReceiptFetchListImpl_5", "ebg-receipt-banks-bjb-dc", new Object[0]), zipFileName));
                }
                this.listReceiptFile(bakFilePath, zipFileName);
            }

        }

        return false;
    }

    /**
     * Unzips one package into a temp subfolder, moves every entry whose name contains .pdf up into
     * bakFilePath under its own name, then deletes the zip. If unzipping reports failure, the zip
     * and the folder are left as they are. Entries that are not PDFs stay in temp.
     */
    public void listReceiptFile(String bakFilePath, String zipFileName) {
        String batchUnZipPath = bakFilePath + File.separator + "temp";
        logger.info("解压文件：{}", zipFileName);
        if (GZFileUtils.unZipFiles(bakFilePath + File.separator + zipFileName, batchUnZipPath)) {
            File file = FileCommonUtils.getFileByPath(batchUnZipPath);
            File[] files = file.listFiles();
            for (File receiptFile : files) {
                //获取解压后的pdf文件列表
                String fileName = receiptFile.getName();
                if (fileName.contains(".pdf")) {
                    FileCommonUtils.moveFile(receiptFile, bakFilePath, fileName);
                }
            }
            File zipFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + zipFileName);
            if (zipFile.exists()) {
                boolean isDelete = zipFile.delete();
                // The logged count covers every entry found in temp, not only the PDFs that were
                // moved.
                logger.info("删除回单压缩包:{} {}-解压到的文件个数：{}", new Object[]{zipFileName, isDelete, files.length});
            }

        }
    }

    /**
     * 通过前置机回单接口查找名称包含匹配串且以指定后缀结尾的文件名
     */
    public List<String> getFileByNameOfBankProxy(String matchString, String accNo, LocalDate transDate, String suffix) {
        // Matching is handed to the API helper for this account and date, and its list is returned
        // as it comes.
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        List<String> fileName = bankReceiptApiUtil.getFileByName(matchString, suffix);
        return fileName;
    }

    /**
     * 在SFTP目录下查找名称包含匹配串且以指定后缀结尾的文件名
     */
    public List<String> getFileByNameOfSFTP(String ftpPath, String matchString, String suffix, ChannelSftp sftp) {
        List<String> fileList = new ArrayList<>(16);
        try {
            // Lists only the top level of ftpPath; subdirectories are not searched.
            Vector vector = sftp.ls(ftpPath);
            if (!vector.isEmpty()) {
                for (int i = 0; i < vector.size(); i++) {
                    ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) vector.get(i);
                    String fileName = file.getFilename();
                    logger.info("远程SFTP子目录：{}上检索到的文件名：{}", new Object[]{ftpPath, fileName});
                    // A name must end with the suffix and also contain the match string. With
                    // match X and suffix .zip, X_1.zip is kept, while X_1.txt and Y.zip are
                    // skipped.
                    if (!fileName.endsWith(suffix)) {
                        continue;
                    }
                    if (fileName.contains(matchString)) {
                        fileList.add(fileName);
                    }
                }
            }
            return fileList;
        } catch (Exception e) {
            //SFTP操作异常的错误信息需要提供异常的详细说明
            throw new ReceiptException(String.format(ResManager.loadKDString("通过sftp遍历文件列表失败：%s", "ReceiptFetchListImpl_8", "ebg-receipt-banks-bjb-dc", new Object[0]), e.getMessage()), e);

        }
    }


}
