/*
 * Handles receipt tasks in the downloading state. For each detail row of the task that is not yet
 * uploaded, it fetches the receipt archive over SFTP or through the bank-login API into a
 * per-account temp folder, unzips it with the configured charset, and moves each extracted file
 * into the account-and-date folder. Extracted PDF names lose their first eight characters; when
 * their serial number matches a record from the receipt list query, they also gain the
 * counterparty account and two more fields. doBiz opens one SFTP channel for the run and closes it
 * in finally. The temp folder is cleared after each row, so rows are handled one at a time, and
 * the moved PDFs are returned as new detail records.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.jsb.cmp.Constant;
import kd.ebg.receipt.banks.jsb.cmp.service.receipt.api.ReceiptInfoQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * @desc 单个回单明细文件的下载（SFTP 或 bank_login 方式）
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both services are looked up from the Spring context in init, which doBiz calls first; they
     * stay null until then.
     */
    public  DownloadListDetailService downloadListDetailService;
    public  EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Accepts a request only when its task status is non-null and equal to the DOWNLOADING id; a
     * null request, a null status or any other status gives false.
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
        String bankLogin = request.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        // Detail rows stored earlier for this task, selected with the task id as reference id;
        // each row names one archive to fetch.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);

        // The final folder is keyed by account and formatted trade date, while the temp folder
        // uses the literal Temp in place of a date, so every date of the account shares it.
        String handlePath = FileStorageUtil.getFileBakPathByAccNoAndDate(Constant.VERSION_ID, accNo, transDateStr);
        String tempBakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(Constant.VERSION_ID, accNo, "Temp");


        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // A channel is opened only for the sftp way; for bank_login it stays null and the finally
        // block skips closing.
        ChannelSftp sftp = null;
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            sftp = SFTPUtils.getInstance().getSftp();
        }

        boolean isLastFile = false;
        List<DownloadListDetail> result = new ArrayList<DownloadListDetail>(16);
        JSBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(JSBDCCommConfig.class, bankLogin);

        logger.info(">>>>>>>>>江苏银行-{}-{}-回单记录数量：{}",accNo,transDate,downloadListDetails.size());

        try {
        for(int i = 0; i < downloadListDetails.size(); ++i) {
            DownloadListDetail detail = downloadListDetails.get(i);
            // Marks the final row so ftpDownload can close the channel after fetching it.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }

            // Rows already marked as uploaded are skipped, so running the task again only fetches
            // the rest.
            if (detail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                //下载文件：下载时文件解压到临时目录，执行完重命名后移动到目标目录
                boolean flag = download(detail, tempBakFilePath, isLastFile, bankFtpProperties, sftp);
                if (flag) {
                    String charset =config.getZip_charset();
                    //解压文件
                    if (!unZipFiles(tempBakFilePath + File.separator + detail.getFileName(), tempBakFilePath, charset)) {
                        throw new ReceiptException(String.format(ResManager.loadKDString(
                                "压缩包[%s]解压缩失败",
                                "BankReceiptDownloadImpl_3", "ebg-receipt-banks-jsb-cmp", new Object[0]),
                                detail.getFileName()));
                    }

                    logger.info(">>>>>>>>>FileCommonUtils使用A");
                    //删除压缩包
                    FileCommonUtils.getFileByPath(tempBakFilePath + File.separator + detail.getFileName()).delete();

                    //通过回单列表查询接口获取明细
                    List<DetailInfo> detailInfoList= ReceiptInfoQueryImpl.queryReceiptList(accNo,transDate);
                    Map<String, DetailInfo> detailMap = Maps.newHashMapWithExpectedSize(16);
                    for(DetailInfo detailInfo : detailInfoList){
                      detailMap.put(detailInfo.getReversed3(),detailInfo);
                    }

                    // Walks every regular file under the temp folder, subfolders included,
                    // whatever part of the archive it came from.
                    try (Stream<Path> paths = Files.walk(Paths.get(tempBakFilePath))) {
                        //重命名，并移动到设定的文件夹
                        paths.filter((path) -> {
                            return Files.isRegularFile(path);
                        }).map(Path::toFile).forEach((f) -> {
                            logger.info(">>>>>>>>>FileCommonUtils使用B");
                            // Each file goes to the final folder with its first eight characters
                            // dropped, e.g. 12345678AB_1_2_3.pdf becomes AB_1_2_3.pdf. Only files
                            // whose move succeeded and whose name ends in .pdf, in any letter
                            // case, are reported.
                            boolean isMove = FileCommonUtils.moveFile(f, handlePath, f.getName().substring(8));
                            logger.info(">>>>>>>>>>>>>>>isMove的值为{}，正在访问的文件名为{}",isMove,f.getName());
                            if (isMove && f.getName().toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                                DownloadListDetail detail1 = new DownloadListDetail();
                                // fileLink keeps the full extracted name, while fileName holds the
                                // name used in the final folder.
                                detail1.setFileLink(f.getName());
                                detail1.setFileName(f.getName().substring(8));

                                String fileName = f.getName().substring(8);
                                String[] array =fileName.split("_");

                                // Only names with exactly four underscore-separated parts are
                                // enriched, and the first part is the serial number looked up in
                                // the map. Example: AB_1_2_3.pdf, with a record whose oppAccNo is
                                // X, reversed1 is 5.00 and reversed2 is D, becomes
                                // AB_1_2_3_X_5.00_D.pdf.
                                if(array.length==4){
                                    String serNo = array[0];
                                    if(detailMap.containsKey(serNo)){
                                        DetailInfo detailInfo1 = detailMap.get(serNo);

                                      String oppAccNo = detailInfo1.getOppAccNo();
                                      String amount = detailInfo1.getReversed1();
                                      String cdFlag = detailInfo1.getReversed2();

                                      StringBuilder  stringBuilder = new StringBuilder();
                                      stringBuilder.append(fileName.replace(".pdf",""));
                                      stringBuilder.append("_").append(oppAccNo);
                                      stringBuilder.append("_").append(amount);
                                      stringBuilder.append("_").append(cdFlag);
                                      stringBuilder.append(".pdf");
                                      detail1.setFileName(stringBuilder.toString());
                                      // The file is renamed a second time inside the final folder;
                                      // names that don't match, or have another shape, keep the
                                      // stripped name.
                                      FileCommonUtils.moveFile(FileCommonUtils.getFileByPath(handlePath + File.separator + fileName), handlePath, detail1.getFileName());

                                    }
                                }

                                result.add(detail1);
                            }
                        });
                    } catch (IOException e) {
                        logger.error("江苏电子回单文件转移异常：", e);
                        // An IOException from the walk is rethrown as ReceiptException; the outer
                        // finally still closes the channel.
                        throw new ReceiptException(e);
                    }

                    logger.info(">>>>>>>>>FileCommonUtils使用C");
                    // Clears the temp folder so the next row's extraction starts empty.
                    deleteDir(FileCommonUtils.getFileByPath(tempBakFilePath)); // 删除文件夹
                }
            }
        }
        } finally {
            if (sftp != null) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        logger.info(">>>>>>>>>>>>>>>江苏银行回单结果{}",result);
        // Returns success with the moved PDFs only, even when some rows failed to download.
        return BankReceiptHandleResponseEB.success(result);
    }


    /**
     * Chooses by the configured achieve way. sftp downloads fileLink from the FTP path (the root
     * when unset) and renames it to fileName; bank_login fetches it through BankReceiptApiUtil. A
     * blank fileLink or any other way returns false.
     */
    public boolean download(DownloadListDetail detail, String destFolder, boolean isLastFile, BankFtpProperties bankFtpProperties, ChannelSftp sftp) {
        String ftpPath = bankFtpProperties.getFtpPath();
        ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;
        boolean result = false;

        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();
        if (fileName != null && fileName.length() > 0) {
            if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                result = ftpDownload(destFolder, fileName, isLastFile, ftpPath, newFileName, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                result = localDownload(fileName, detail.getAccNo(),detail.getTransDate(), destFolder);
            }
        }
        return result;
    }
    /**
     * Extracts every entry into descDir, creating it and any parent folders, and decodes entry
     * names with the given charset. Returns true only if all entries were written. Any
     * IOException, including an entry whose normalized path lies outside descDir, is logged and
     * gives false, and files already written stay in place.
     */
    public static boolean unZipFiles(String zipFilePath, String descDir,String charset) {
        boolean flag = false;
        File zipFile = FileCommonUtils.getFileByPath(zipFilePath);
        File pathFile = FileCommonUtils.getFileByPath(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        try (ZipFile zip = new ZipFile(zipFile, charset)) {
            Path basePath = pathFile.toPath().toAbsolutePath().normalize();
            Enumeration entries = zip.getEntries();

            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                String zipEntryName = entry.getName();

                try (InputStream in = zip.getInputStream(entry)) {
                    // Asterisks in the entry name are turned into slashes before the path is
                    // checked.
                    String outPath = (descDir + "/" + zipEntryName).replaceAll("\\*", "/");
                    Path targetPath = Paths.get(outPath).toAbsolutePath().normalize();
                    if (!targetPath.startsWith(basePath)) {
                        throw new IOException("Zip entry is outside of the target directory: " + zipEntryName);
                    }
                    // 47 is the char code of '/', so this creates the entry's parent folder. A
                    // directory entry ends in '/', so its path then exists as a directory and no
                    // file is written for it below.
                    File file = FileCommonUtils.getFileByPath(outPath.substring(0, outPath.lastIndexOf(47)));
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    if (!FileCommonUtils.getFileByPath(outPath).isDirectory()) {
                        logger.info("准备解压: " + outPath);
                        try (OutputStream out = new FileOutputStream(outPath)) {
                            byte[] buf1 = new byte[4096];
                            int len;
                            while((len = in.read(buf1)) > 0) {
                                out.write(buf1, 0, len);
                            }
                            logger.info("解压" + outPath + " 完成。");
                        }
                    }
                }
            }
            flag = true;
        } catch (IOException e) {
            logger.error("解压缩失败:" + e.getMessage(), e);
        }

        return flag;
    }

    /**
     * Reopens the channel if it has been aborted, fetches orgFileName into destFolder and renames
     * it to newFileName; any exception gives false. When isLastFile is set, the channel is closed
     * here as well as in doBiz.
     */
    private boolean ftpDownload(String destFolder, String orgFileName, boolean isLastFile, String ftpPath, String newFileName, ChannelSftp sftp) {
        logger.info("下载江苏银行文件名：" + orgFileName);
        boolean result = true;

        try {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }

            result = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
            logger.info(">>>>>>>>>FileCommonUtils使用D");
            File file = FileCommonUtils.getFileByPath(destFolder + File.separator + orgFileName);
            if (file.exists()) {
                FileCommonUtils.moveFile(file, destFolder, newFileName);
            }
        } catch (Exception e) {
            result = false;
            logger.error("文件下载失败，文件名：" + orgFileName, e.getMessage());
        } finally {
            if (isLastFile) {
                SFTPUtils.getInstance().close(sftp);
            }

        }

        return result;
    }

    /**
     * Uses a BankReceiptApiUtil built for the row's account and date, and returns its result as
     * is.
     */
    private boolean localDownload(String orgFileName, String accNo, LocalDate transDate, String destFolder) {
        logger.info("下载江苏银行文件名：" + orgFileName);

        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName, destFolder);
    }


    // 递归删除目录所有文件和目录；
    private void deleteDir(File file) {
        // Deletes the children before the folder itself, since File.delete fails on a non-empty
        // directory. A null listing (not a directory, or unreadable) falls back to a direct
        // delete, and results are only logged.
        if (file.isFile()) {
            // 删除文件
            boolean isDelete = file.delete();
            logger.info("文件名：{}-是否被删除：{}",file.getName(),isDelete);
        } else {
                // 无法列出子项时，直接删除
                File[] files = file.listFiles();
                if (files == null) {
                    boolean isDelete = file.delete();
                    logger.info("文件名：{}-是否被删除：{}",file.getName(),isDelete);
                } else {
                    // 删除文件夹下的所有文件(包括子目录)
                    for (int i = 0; i < files.length; i++) {
                        deleteDir(files[i]);
                    }
                    // 删除文件夹
                    boolean isDelete = file.delete();
                    logger.info("文件名：{}-是否被删除：{}",file.getName(),isDelete);
                }
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * Code that identifies this handler; getBizDesc gives its localized description.
     */
    @Override
    public String getBizCode() {
        return "JSB_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("回单文件下载", "BankReceiptDownloadImpl_2", "ebg-receipt-banks-jsb-cmp", new Object[0]);
    }
}
