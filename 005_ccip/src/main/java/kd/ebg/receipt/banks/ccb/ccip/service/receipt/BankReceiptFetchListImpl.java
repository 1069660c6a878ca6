/*
 * Handles tasks in the PROCESSING status by building the list of receipt files to download for one
 * account and transaction date. doBiz loads the task and reads the login's ccipPushMode setting.
 * In proxy mode it asks the bank, through the message classes, for receipt nodes and then file
 * infos, and makes one detail row per file with a fileLink and a generated fileName. In push mode
 * it reuses files already in the backup directory whose names hold the date and account. If there
 * are none, it downloads the day's zip from SFTP and builds rows from it. Either path throws
 * ReceiptException when no file is found. The download handler later reads fileLink and fileName
 * from these rows.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import static kd.ebg.receipt.banks.ccb.ccip.constant.Constants.BANK_VERSION;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.banks.ccb.ccip.BankBusinessConfig;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.CCBReceiptNode;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.FileInfoNode;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.ReceiptIndexMessage;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.newApi.ReceiptIndexMessageByNewApi;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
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

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public DownloadTaskService downloadTaskService;

    public BankReceiptFetchListImpl() {

    }

    /**
     * Fills the service fields from the Spring context; doBiz calls this first, so
     * downloadTaskService is set before findById runs.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Only PROCESSING tasks are accepted; a null request or a null status gives false.
        if(request==null){
            return false;
        }
        Integer status = request.getTaskStatus();
        if(status==null){
            return false;
        }
        if(status!= TaskStatus.PROCESSING.getId()){
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankLoginId = request.getBankLoginId();
        long taskId = request.getTaskId();
        // 查询回单下载主任务
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        // 判断转发推送模式还是代理直连模式
        boolean isPushed = ((CCBCCIPCommConfig) EBConfigBuilder.getInstance()
                .buildConfig(CCBCCIPCommConfig.class, bankLoginId)).getCcipPushMode().equals("true");

        // The empty list is replaced by whichever mode runs. Push mode is chosen only when
        // ccipPushMode equals "true" exactly.
        List<DownloadListDetail> result = new ArrayList<>();
        if (!isPushed) {
            // 代理模式
            result = doJob_proxyMode(downloadListTask);
        } else {
            // 推送模式
            result = doJob_pushMode(downloadListTask);
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * 通过代理发送报文获取电子回单文件列表
     */
    public List<DownloadListDetail> doJob_proxyMode(DownloadListTask task) {
        List<DownloadListDetail> result = new ArrayList<>();
        // Every exception in this block, including the empty-list ReceiptException below, is
        // rethrown as a ReceiptException with the same message and the original as its cause.
        try{
            // 1-获取符合条件的下载文件列表
            // 1-1组包通过代理下载报文-检查列表
            List<CCBReceiptNode> ccbReceiptNodeList = new ArrayList<>(16);
            List<FileInfoNode> fileInfos = new ArrayList<>(16);

            CCBCCIPCommConfig ccbccipCommConfig = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, task.getBankLoginId());
            // The BankBusinessConfig flag picks between the new and the old bank query. Only the
            // new one also needs the customer id from config. Both pass the task date as start and
            // end, so exactly one day is queried.
            if (BankBusinessConfig.isUserNewApi()) {
                String cstId = ccbccipCommConfig.getCstid();
                ccbReceiptNodeList = ReceiptIndexMessageByNewApi.getReceiptNodesByNewApi(task.getAccNo(), task.getTransDate(), task.getTransDate(), task.getBankLoginId());
                // 通过交易明细下载电子回单指令
                fileInfos = ReceiptIndexMessageByNewApi.getDownloadFileInfosByNewApi(ccbReceiptNodeList, task.getBankLoginId(), cstId);
            } else{
                ccbReceiptNodeList = ReceiptIndexMessage.getReceiptNodes(task.getAccNo(), task.getTransDate(), task.getTransDate(), task.getBankLoginId());
                fileInfos = ReceiptIndexMessage.getDownloadFileInfos(ccbReceiptNodeList, task.getBankLoginId());
            }

            // 正常情况下，凭证文件条数是大于0的
            if(fileInfos.size()==0){
                // An empty file list fails the task. The message asks the user to check the
                // transaction details and wait for the automatic retry.
                String msg = ResManager.loadKDString("获取下载文件列表为空：请检查交易明细，如若存在，需等待任务自动重试下载", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-ccb-ccip", new Object[0]);
                throw new ReceiptException(msg);
            }

            // 2.封装成详单以及文件名
            for(FileInfoNode fileInfoNode:fileInfos){
                // The old-API name is built from account, date, receipt number and amount. Under
                // the new API it is replaced by a name made from amount, log number, trade detail
                // id and debit/credit code.
                String newFileName = CCBCCIPFileParser.createFileName(task.getAccNo(),
                        task.getTransDate(), fileInfoNode.getReceiptNo(),fileInfoNode.getAmount());
                if (BankBusinessConfig.isUserNewApi()) {
                    newFileName = CCBCCIPFileParser.createFileNameByNewApi(task.getAccNo(),
                            task.getTransDate(),fileInfoNode.getAmount(),fileInfoNode.getLogNo(),fileInfoNode.getTradeDetailId(),fileInfoNode.getDbtCrDrcCd());
                }
                DownloadListDetail detail = new DownloadListDetail();
                // fileLink keeps the bank's own file name, which the download step sends to the
                // proxy. fileName is the local name used under the backup directory.
                detail.setFileLink(fileInfoNode.getFileName());
                detail.setFileName(newFileName);
                result.add(detail);
            }
        }catch (Exception e){
            throw new ReceiptException(e.getMessage(),e);
        }
        if(result.size()==0){
            String msg = ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_1", "ebg-receipt-banks-ccb-ccip", new Object[0]);
            throw new ReceiptException(msg);
        }
        return result;
    }

    /**
     * 文件推送模式
     */
    public List<DownloadListDetail> doJob_pushMode(DownloadListTask task) {
        List<DownloadListDetail> result = new ArrayList<>();
        String accNo = task.getAccNo();
        // BASIC_ISO_DATE gives the eight-digit yyyyMMdd form, used both in the backup path and in
        // the name filter.
        String transDateStr = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), accNo,transDateStr);

        boolean flag = false;
        File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
        // Accepts names that contain both the date string and the account number.
        PDFFilter fitler = new PDFFilter(accNo, transDateStr);
        // 判断是否已经存在解压后的文件
        if (bakFile.exists()) {
            logger.info("建设银行现金直连版-回单总包已下载-日期：{}-账号：{}", transDateStr, accNo);
            File[] files = bakFile.listFiles(fitler);
            // When matching files exist, each becomes a row holding only its file name. flag then
            // skips the SFTP fetch.
            if(files.length>0){
                for(int i=0;i<files.length;i++){
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileName(files[i].getName());
                    result.add(detail);
                }
                // 电子回单已存在，本次无需下载
                flag = true;
            }
        }

        if(!flag){
            // FTP模式
            result = getFileList(task);
        }
        if (result.size() == 0) {
            String msg = ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_1", "ebg-receipt-banks-ccb-ccip", new Object[0]);
            throw new ReceiptException(msg);
        }
        return result;
    }

    /**
     * Connects to SFTP and lists the configured directory, using the root when none is set. It
     * looks for the zip named after the task date, downloads it into the login's backup path, and
     * builds rows from it with FileCommonUtils.getDetailList. It returns an empty list when no zip
     * matches or the download reports failure, and doJob_pushMode turns that into an exception.
     */
    private List<DownloadListDetail> getFileList(DownloadListTask task) {
        List<DownloadListDetail> result = new ArrayList<>(16);
        String bankLoginId = task.getBankLoginId();
        LocalDate transDate = task.getTransDate();
        //转化日期，用于和文件名比对！
        LocalDate localDate = transDate;

        BankFtpProperties ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        String sftp_path = ftpProperties.getFtpPath();
        sftp_path = EBGStringUtils.isNotEmpty(sftp_path) ? sftp_path : "/";
        String ftpPath = sftp_path;
        ChannelSftp sftp = null;
        try {
            // sftp is still null here, so isAbort decides whether a channel is opened. If it
            // returns false, sftp stays null and the check below throws the connection error.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            if (sftp == null) {
                throw new ReceiptException(ResManager.loadKDString("sftp连接失败", "BankReceiptFetchListImpl_2", "ebg-receipt-banks-ccb-ccip", new Object[0]));
            }
            Vector vector = sftp.ls(ftpPath);
            String fileName = "";
            for (int i = 0; i < vector.size(); i++) {
                ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) vector.get(i);
                fileName = file.getFilename();
                // Only .zip entries are considered; directories and other files are skipped.
                if(!fileName.endsWith(".zip")){
                    continue;
                }
                try {
                    // Removing ".zip" must leave exactly the yyyyMMdd date. A name of the eight
                    // digits plus ".zip" matches, but any prefix or suffix on the name makes it
                    // fail the equals check.
                    String fileDate = fileName.replaceAll("\\.zip", "");
                    String ld = localDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
                    if (ld.equals(fileDate)) {
                        //下载zip包
                        String tempPath = FileStorageUtil.getFileBakPath(task.getBankLoginId()) + File.separator + transDate;
                        boolean flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, tempPath, sftp);
                        if (flag) {
                            // Returns on the first zip that downloads successfully; later entries
                            // are not examined.
                            return FileCommonUtils.getDetailList(task,fileName);
                        }
                    }
                } catch (Exception e) {
                    // Logs and rethrows; the outer catch turns it into a ReceiptException.
                    logger.error(e.getMessage());
                    throw e;

                }
            }
        } catch (Exception e) {
            // The message carries the exception's own text. The cause passed on is e.getCause(),
            // not e itself.
            String msg = String.format(ResManager.loadKDString("获取建设银行电子回单文件列表任务，SFTP发生异常：%s。请检查回单平台建行SFTP配置信息和SFTP服务是否正常运行，并使用SFTP工具确认是否可连通。", "BankReceiptFetchListImpl_6", "ebg-receipt-banks-ccb-ccip", new Object[0]), e.getMessage());
            throw new ReceiptException(msg, e.getCause());
        } finally {
            // Runs on every exit, including the early return, so the channel is released after the
            // zip is read.
            SFTPUtils.getInstance().close(sftp);
        }
        return result;
    }

    /**
     * Opens the zip with Ant's ZipFile and returns the names of non-directory entries ending in
     * .pdf or .PDF. Each entry name is printed to standard output. On an IOException it logs and
     * returns the names gathered so far, possibly none.
     */
    public static List<String> readZipFiles(String patchPath){
        List<String> fileList = new ArrayList<>();
        ZipFile zipFile = null;
        try{
            zipFile = new org.apache.tools.zip.ZipFile(patchPath);
            Enumeration<? extends  ZipEntry> e = zipFile.getEntries();
            while(e.hasMoreElements()){
                ZipEntry entry = (ZipEntry)e.nextElement();
                System.out.println(entry.getName());
                if(!entry.isDirectory() && (entry.getName().endsWith(".pdf") || entry.getName().endsWith(".PDF"))){
                    String filename = entry.getName();
                    fileList.add(filename);
                }
            }
        }catch (IOException e) {
            logger.error(e.getMessage());
        } finally{
            try{
                // Errors while closing are ignored, so they never replace the list being returned.
                if(zipFile != null)
                    zipFile.close();
            } catch (Exception e){
                //忽略
            }
        }
        return fileList;
    }

    /**
     * Accepts any file whose name contains both the date and the account as substrings. The
     * extension is not checked.
     */
    static class PDFFilter implements FileFilter{

        private String transDate;
        private String accNo;

        public PDFFilter(String accNo, String transDate) {
            this.accNo = accNo;
            this.transDate = transDate;
        }

        @Override
        public boolean accept(File file) {
            //文件名同时包含transDate和accNo
            return file.getName().contains(transDate) && file.getName().contains(accNo);
        }
    }

    /**
     * Accepts a file whose name contains both the transaction date and the type string as
     * substrings.
     */
    static class ZipFilter implements FileFilter {

        private String transDate;
        private String type;

        public ZipFilter(String type, String transDate) {
            this.type = type;
            this.transDate = transDate;
        }

        @Override
        public boolean accept(File file) {
            //文件名同时包含transDate和type
            return file.getName().contains(transDate) && file.getName().contains(type);
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Gives "CCB_CCIP_BankReceiptFetchList".
        return BANK_VERSION + "_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取建设银行现金直连版回单文件列表","BankReceiptFetchListImpl_5","ebg-receipt-banks-ccb-ccip", new Object[0]);
    }
}
