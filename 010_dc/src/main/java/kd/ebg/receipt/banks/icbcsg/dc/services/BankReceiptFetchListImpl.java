/*
 * Finds the receipt files for one account on one transaction date and returns one
 * DownloadListDetail per file. doJob_pushMode first tries PDFs already unzipped into the per-date
 * batch directory and then those already in the account's bak directory. Either source is accepted
 * only when its count reaches the number of stored transaction details for that day. Otherwise
 * getFileList downloads zip archives, by SFTP or through BankReceiptApiUtil depending on the
 * login's configuration. It unzips them into the shared batch directory, keeps files matching the
 * account and date, and moves them into bak. init must run before the service fields are used,
 * which doBiz ensures.
 */
package kd.ebg.receipt.banks.icbcsg.dc.services;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    /**
     * Static so that the nested PDFFilter and the static readZipFiles can log through it as well.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;
    /**
     * Looks both services up from the Spring context on every call; doBiz calls this first, so the
     * fields are null until a task is processed.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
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

        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }

        if (!(RequestContextUtils.receiptFormatIsFile() || FileCommonUtils.isTestEnv())) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {

        /**
         * 初始化业务处理对象变量
         */
        this.init(request);

        /**
         * 获取任务ID
         */
        long taskId = request.getTaskId();

        /**
         * Eg  1. 通过任务ID 获取任务对象
         */
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        /**
         * Eg 2. 通过任务对象去获取明细 业务代码自定义
         */
        List<DownloadListDetail> result = doJob_pushMode(downloadListTask);

        return BankReceiptHandleResponseEB.success(result);
    }


    /**
     * Returns file names from the cheapest source that has enough files: the unzip directory, then
     * bak, then a fresh download. A found local file is accepted when the count of matching PDFs
     * is at least detailCount. With detailCount zero, an existing directory passes even with no
     * matches, and an empty list is returned without the exception at the end.
     */
    public List<DownloadListDetail> doJob_pushMode(DownloadListTask task) {
        List<DownloadListDetail> result = new ArrayList<>(16);
        String accNo = task.getAccNo();
        // BASIC_ISO_DATE gives the yyyyMMdd form, the same text PDFFilter looks for inside file
        // names.
        String transDateStr = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate transDate = task.getTransDate();

        /**
         * 根据账号和交易日获取文件的保存路径信息
         */
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), accNo, transDateStr);

        String bankVersionId = task.getBankVersionId();

        DetailInfoRepository detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        // 查询交易明细，根据明细的笔数信息，校验压缩包内回单文件的数量是否一致，如果一致那么本次回单下载任务执行成功
        List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        // 一个交易明细，对应一个回单文件，所以可以根据拉到的账号交易明细数量来确认本次回单是否拉取成功
        int detailCount = detailInfoList.size();

        // Nothing in this method sets flag to true, so the download branch below runs whenever
        // neither local directory returned early.
        boolean flag = false;
        File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
        EBContext.getContext().getBankLoginID();
        // This directory is keyed only by bank version and date, so it can hold files for several
        // accounts; the filter narrows it to this account.
        String unZipDir = FileStorageUtil.getFileBatchBakPathByTransDate(bankVersionId, transDateStr);
        final String filterTransDate = transDateStr;
        final String tempUpZipDir = unZipDir;
        // Keeps names containing both the date string and the account number and, in any case,
        // ".pdf".
        PDFFilter fitler = new PDFFilter(accNo,filterTransDate);
        File unZipFile = FileCommonUtils.getFileByPath(tempUpZipDir);
        if (unZipFile.exists()) {
            File[] files = unZipFile.listFiles(fitler);
            logger.info("工商银行（新加坡）直连版-回单总包已下载-日期：{}-账号：{}-temp目录下存在的回单数量：{} 交易明细：{}", transDateStr, accNo, files.length, detailCount);
            // Files found here are moved into bak before returning; each detail is added whether
            // or not its move succeeded, since the result is only logged.
            if (files.length >= detailCount) {
                for (int i = 0; i < files.length; i++) {
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileName(files[i].getName());
                    boolean isSuccess = FileCommonUtils.moveFile(files[i], bakFilePath, files[i].getName());
                    logger.info("{}-移动文件到bak目录中是否成功：{}", files[i].getName(), isSuccess);
                    result.add(detail);
                }
                return result;
            }
        }
        if (bakFile.exists()) {

            // Files already in bak need no move, so only their names are returned.
            File[] files = bakFile.listFiles(fitler);
            logger.info("工商银行（新加坡）直连版-回单总包已下载-日期：{}-账号：{}-bak目录下存在的回单数量：{} 交易明细：{}", transDateStr, accNo, files.length, detailCount);

            if (files.length >= detailCount) {
                for (int i = 0; i < files.length; i++) {
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileName(files[i].getName());
                    result.add(detail);
                }
                return result;
            }
        }

        if (!flag) {
            // Downloaded files carry their bak path and trans date, unlike the two early returns,
            // which set only the file name.
            List<String> fileList = getFileList(task);

            for (String fileName : fileList) {
                DownloadListDetail detail = new DownloadListDetail();
                detail.setFileName(fileName);
                detail.setBankFilePath(bakFilePath + File.separator + fileName);
                detail.setTransDate(task.getTransDate());
                result.add(detail);
            }

        }
        // 本次任务获取的回单文件个数为0个，抛出异常
        if (result.size() == 0) {
            throw new ReceiptException(
                    ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-icbcsg-dc",
                            new Object[0]));
        }

        return result;
    }


    /**
     * 根据任务获取对应的文件明细信息
     * 1. 通过任务信息去获取账号具体的参数
     * 2. 按参数中的回单获取方式，通过SFTP或银行接口下载交易日对应的回单压缩包
     * 3. 解压压缩包，筛选该账号该交易日的回单文件并转移到bak目录
     * 4. 返回回单文件名列表
     */
    private List<String> getFileList(DownloadListTask task) {

        List<String> fileList = new ArrayList<>(16);
        String bankVersionId = task.getBankVersionId();
        String accNo = task.getAccNo();
        String bankLoginId = task.getBankLoginId();
        LocalDate transDate = task.getTransDate();
        /** 根文件路径保存地址 */
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        LocalDate localDate = transDate;
        String transDateStr = transDate.format(DateTimeFormatter.BASIC_ISO_DATE);

        // Connection and path settings are read per bank login, so different logins can use
        // different SFTP folders and retrieval modes.
        BankFtpProperties ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);

        String sftp_path = ftpProperties.getFtpPath();
        // An empty configured path falls back to the SFTP root "/".
        sftp_path = EBGStringUtils.isNotEmpty(sftp_path) ? sftp_path : "/";
        String ftpPath = sftp_path;
        ChannelSftp sftp = null;
        // 临时压缩包保存路径
        String tempPath = FileStorageUtil.getFileBakPath(bankVersionId) + File.separator + transDateStr;
        // 压缩包解压保存路径
        String unZipDir = FileStorageUtil.getFileBatchBakPathByTransDate(bankVersionId, transDateStr);
        final String filterTransDate = transDateStr;
        final String tempUpZipDir = unZipDir;

        try {

            // Only "sftp" and "bank_login" do any work; any other value returns an empty list,
            // which makes doJob_pushMode throw. A null value raises an exception that the outer
            // catch turns into a ReceiptException.
            if(ftpProperties.getReceiptAchieveWay().equals("sftp")){
                // sftp is still null here; if this check does not lead to a new channel, sftp
                // stays null and the next check returns an empty list.
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp();
                }

                if (sftp == null || !EBGStringUtils.isNotEmpty(ftpPath)) {
                    return fileList;
                }

                final Vector vector = sftp.ls(ftpPath);

                if (vector.isEmpty()) {
                    return fileList;
                }


                String fileName = "";
                // After the first successful download, later downloads pass an empty path instead
                // of ftpPath.
                boolean isCdPath = true;
                for (int i = 0; i < vector.size(); i++) {

                    ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) vector.get(i);
                    fileName = file.getFilename();
                    if (!fileName.endsWith(".zip")) {
                        continue;
                    }
                    try {
                        String fileDate = "";
                        // The date is taken from the second "_" segment, for example
                        // "ACC_<yyyyMMdd>_1.zip" gives "<yyyyMMdd>". A name without "_" throws an
                        // index exception, which the catch below swallows, skipping that file.
                        fileDate = fileName.split("_")[1];

                        String ld = localDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));

                        // 根据文件时间信息匹配到 被调度过来的交易日
                        if (EBGStringUtils.isEmpty(fileDate) || !fileDate.contains(ld)) {
                            continue;
                        }
                        if (isCdPath == false) {
                            ftpPath = "";
                        }
                        boolean flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, tempPath, sftp);

                        if (!flag) {
                            // A failed download skips only this archive; the loop continues with
                            // the next entry.
                            continue;
                        }
                        isCdPath = false;

                        // 读取压缩包内的回单文件名
                        List<String> receiptList = readZipFiles(tempPath + File.separator + fileName);
                        logger.info("工行-{}-{}-压缩包：{}-存在的回单文件数量：{}", accNo, transDate, fileName, receiptList.size());

                        // The exception thrown here is caught by the catch at the end of this loop
                        // body, so an archive with no receipts is skipped without failing the
                        // task.
                        if (receiptList == null || receiptList.size() == 0) {
                            throw new ReceiptException(
                                    String.format(ResManager.loadKDString("文件%s不包含pdf格式的回单文件", "BankReceiptFetchListImpl_6", "ebg-receipt-banks-icbcsg-dc",
                                            new Object[0]), fileName));
                        }

                        // If unzipping fails, the zip stays in tempPath and nothing is added for
                        // this archive.
                        if (GZFileUtils.unZipFiles(tempPath + File.separator + fileName, unZipDir)) {
                            logger.info("解压完毕...");

                            File accFile = FileCommonUtils.getFileByPath(tempUpZipDir);
                            if (accFile.exists()) {
                                PDFFilter fitler = new PDFFilter(accNo, filterTransDate);
                                File[] files = accFile.listFiles(fitler);
                                logger.info("工银新加坡-{}-{}-压缩包：{}-存在该账号回单文件数量：{}", accNo, transDate, fileName, files.length);
                                // fileList accumulates across archives, so the move loop below
                                // also revisits names moved earlier. Those no longer exist in the
                                // batch directory, and the exists check skips them.
                                if (files.length > 0) {
                                    for (int j = 0; j < files.length; j++) {
                                        fileList.add(files[j].getName());
                                    }
                                }
                                logger.info("获取账号文件明细完毕...");

                            }
                            for (String receiptName : fileList) {
                                File sourceFile = FileCommonUtils.getFileByPath(tempUpZipDir + File.separator + receiptName);
                                if (sourceFile.exists()) {
                                    boolean isSuccess = FileCommonUtils.moveFile(sourceFile, bakFilePath, receiptName);
                                    logger.info("{}-{}-{}文件是否移动到bak目录成功：{}-{}", accNo, transDate, sourceFile.getName(), isSuccess);
                                }
                            }
                            logger.info("转移文件到bak目录完毕...");
                            // 下载到本地的回单压缩包文件存在则删除
                            FileCommonUtils.getFileByPath(tempPath + File.separator + fileName).delete();
                            logger.info("{}-{}-删除ZIP文件完毕...,文件名为：{}", accNo, transDate, fileName);
                            File unZipFile = FileCommonUtils.getFileByPath(tempUpZipDir);
                            // The batch directory is removed only when empty, because other
                            // accounts' receipts for the same date may still be in it.
                            if (unZipFile.exists() && unZipFile.isDirectory() && unZipFile.listFiles().length == 0) {
                                boolean isDelete = unZipFile.delete();
                                logger.info("文件是否被删除：{}-{}", unZipFile.getName(), isDelete);
                                logger.info("获取工行电子回单文件列表-当前目录：{} 回单文件已经全部转移需要删除该目录...", unZipDir);
                            }
                        }
                    } catch (Exception ioe) {
                        // string split 处理的时候 相关文件不存在_格式的。下标越界异常。无视（NOTHING TO DO）
                    }
                }
            }
            else if(ftpProperties.getReceiptAchieveWay().equals("bank_login")){

                // Asks the bank API for zip names matching the yyyyMMdd string, then downloads and
                // processes each one in turn.
                List<String> filenames = getFileByName(transDateStr,task.getAccNo(),task.getTransDate(),".zip");

                if(filenames != null && filenames.size()>0){

                    for(String filename :  filenames){
                        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo,task.getTransDate());

                        // The download result is passed on; handleFiles does nothing when it is
                        // false.
                        boolean flag = bankReceiptApiUtil.downloadReceiptFile(filename,tempPath);

                        List<DownloadListDetail> detailList = new ArrayList<>(16);

                        final PDFFilter fitler = new PDFFilter(accNo,filterTransDate);

                        handleFiles(fileList, detailList, filename, transDateStr, accNo, flag, fitler, tempPath, tempUpZipDir);
                    }
                }
            }


        } catch (Exception e) {
            String msg = String.format(
                    ResManager.loadKDString("获取工行电子回单文件列表任务，SFTP发生异常：%s", "BankReceiptFetchListImpl_7", "ebg-receipt-banks-icbcsg-dc",
                            new Object[0]),
                    e.getMessage());
            throw new ReceiptException(msg, e.getCause());
        } finally {
            // Runs on every exit, including the early returns and the bank_login path where sftp
            // was never opened.
            SFTPUtils.getInstance().close(sftp);
        }
        return fileList;
    }

    /**
     * Unzips into the batch directory and appends the matching names to the shared fileList. Each
     * file is moved into bak and deleted from the batch directory once its move succeeds. The bank
     * version comes from the current EBContext rather than from the task.
     */
    private void handleFiles(List<String> fileList, List<DownloadListDetail> detailList, String fileName, String transDateStr, String accNo, boolean flag, PDFFilter fitler, String tempPath, String tempUpZipDir) {
        if(flag) {
            String bankVersionId = EBContext.getContext().getBankVersionID();
            String unZipDir = FileStorageUtil.getFileBatchBakPathByTransDate(bankVersionId, transDateStr);
            // A failed unzip leaves the downloaded zip in place and adds nothing.
            if (GZFileUtils.unZipFiles(tempPath + File.separator + fileName, unZipDir)) {
                logger.info("解压完毕...");
                File accFile = FileCommonUtils.getFileByPath(tempUpZipDir);
                if (accFile.exists()) {
                    File[] files = accFile.listFiles(fitler);
                    if (files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            fileList.add(files[j].getName());
                            DownloadListDetail detail = new DownloadListDetail();
                            detail.setFileName(files[j].getName());
                            detailList.add(detail);
                        }
                    }
                    logger.info("获取账号文件明细完毕...");
                }

                String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, transDateStr);
                for (String receiptName : fileList) {
                    File sourceFile = FileCommonUtils.getFileByPath(tempUpZipDir + File.separator + receiptName);
                    if (sourceFile.exists()) {
                        boolean isSuccess = FileCommonUtils.moveFile(sourceFile, bakPath, sourceFile.getName());
                        if (isSuccess) {
                            boolean isDelete = sourceFile.delete();
                            logger.info("文件是否被删除：{}-{}", sourceFile.getName(), isDelete);
                        }
                    }
                }
                logger.info("中国工商银行（新加坡）转移文件到bak目录完毕...");
                //下载到本地的回单压缩包文件存在则删除
                FileCommonUtils.getFileByPath(tempPath + File.separator + fileName).delete();
                File unZipFile = FileCommonUtils.getFileByPath(tempUpZipDir);
                // As in getFileList, the directory is removed only once no files remain in it.
                if (unZipFile.exists() && unZipFile.isDirectory() && unZipFile.listFiles().length == 0) {
                    boolean isDelete = unZipFile.delete();
                    logger.info("中国工商银行（新加坡）-当前目录：{}-{}回单文件已经全部转移需要删除该目录...", unZipDir, isDelete);
                }
                logger.info("中国工商银行（新加坡）-删除文件完毕...");
            }
        }

    }

    /**
     * Creates a BankReceiptApiUtil bound to the account and date for a single listing call.
     */
    private List<String> getFileByName(String matchString, String accNo,LocalDate transDate,String suffix){
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo,transDate);
        return bankReceiptApiUtil.getFileByName(matchString,suffix);
    }
    /**
     * 拉取压缩文件后，需要读取该文件获取回单文件的名字
     * @param patchPath 压缩包所在路径
     */
    public static List<String> readZipFiles(String patchPath) {

        List<String> fileList = new ArrayList<>(16);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(patchPath);
            Enumeration<? extends ZipEntry> e = zipFile.getEntries();
            while(e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                if(!entry.isDirectory()){
                    if(entry.getName().endsWith(".pdf")|| entry.getName().endsWith(".PDF")||entry.getName().endsWith(".ofd")||entry.getName().endsWith(".OFD")){
                        fileList.add(entry.getName());
                    }
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            try {
                if(zipFile != null){
                    zipFile.close();
                }
            }catch (Exception ex){}
        }
        return fileList;
    }
    /**
     * Account and date are matched case-sensitively anywhere in the name, while ".pdf" is matched
     * case-insensitively anywhere. OFD files are therefore never accepted here, even though
     * readZipFiles counts them.
     */
    static class PDFFilter implements FileFilter {
        private String transDate;
        private String accNo;

        public PDFFilter(String accNo,String transDate) {
            this.accNo = accNo;
            this.transDate = transDate;
        }

        @Override
        public boolean accept(File file) {
            // Logs every candidate name, whether or not it is accepted.
            logger.info("筛选的回单文件名称：{}", file.getName());
            return file.getName().contains(this.transDate) && file.getName().contains(this.accNo) && file.getName().toLowerCase(Locale.ENGLISH).contains(".pdf");
        }
    }
    @Override
    public String getDeveloper() {
        return "dev";
    }
    @Override
    public String getBizCode() {
        // Business code under which this handler is registered.
        return "Ebillsend";
    }
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("工银新加坡主动回单推送", "BankReceiptFetchListImpl_5", "ebg-receipt-banks-icbcsg-dc",
                new Object[0]);
    }
}
