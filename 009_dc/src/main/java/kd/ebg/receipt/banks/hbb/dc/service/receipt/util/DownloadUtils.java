/*
 * Fetches one day's receipt zip for one account, checks it, and unpacks it into that account's
 * backup folder. unzip builds the name transDate_acNo.zip and chooses the fetch route from the
 * login's BankFtpProperties: an SFTP listing through ftpDownload, or the front proxy through
 * BankReceiptApiUtil. It then lists the zip's PDF entries with readZipFiles, extracts with
 * GZFileUtils and deletes the zip. A failed download or extraction ends in a ReceiptException
 * naming the zip.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.util;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class DownloadUtils {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(DownloadUtils.class);

    /**
     * With transDate T and account A the expected file is T_A.zip; on the front-proxy route T is
     * also parsed as a date, so it must suit LocalDateUtil.parserDate.
     */
    public static void unzip(String bankLogin, String acNo, String transDate) {
        String zipFileName = transDate + "_" + acNo + ".zip";
        // The same per-account, per-date backup folder receives the download and the extracted
        // files.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("HBB_DC", acNo, transDate);
        boolean downloadFlag = false;
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);

        // sftp方式从sftp目录下载，bank_login方式通过前置机下载

        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            // A blank FTP path falls back to the SFTP root "/".
            downloadFlag = ftpDownload(bakFilePath, zipFileName, EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath());
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
            LocalDate localDate = LocalDateUtil.parserDate(transDate);
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(acNo, localDate);
            String frontProxyPath = bankFtpProperties.getFrontProxyPath();
            downloadFlag = bankReceiptApiUtil.downloadReceiptFileWithPath(frontProxyPath, zipFileName, bakFilePath);
        }

        if (downloadFlag) {
            log.info("下载文件" + zipFileName + "成功");
            List<String> fileList = readZipFiles(bakFilePath + File.separator + zipFileName);
            if (fileList == null) {
                throw new ReceiptException(String.format(ResManager.loadKDString("文件%s不包含pdf格式的回单文件", "DownloadUtils_5", "ebg-receipt-banks-hbb-dc", new Object[0]), zipFileName));
            }

            // Extraction writes into the folder that holds the zip, and the zip is deleted only
            // after extraction reports success, so a failed extraction leaves it in place.
            if (GZFileUtils.unZipFiles(bakFilePath + File.separator + zipFileName, bakFilePath)) {
                log.info("解压成功...");
                File zipFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + zipFileName);
                zipFile.delete();
                log.info("删除zip文件成功...");
            } else {
                throw new ReceiptException(String.format(ResManager.loadKDString("解压文件%s失败", "DownloadUtils_7", "ebg-receipt-banks-hbb-dc", new Object[0]), zipFileName));
            }
        } else {
            throw new ReceiptException(String.format(ResManager.loadKDString("下载文件%s失败", "DownloadUtils_6", "ebg-receipt-banks-hbb-dc", new Object[0]), zipFileName));
        }
    }

    /**
     * Collects the names of non-directory entries ending in ".pdf" or ".PDF"; other casings such
     * as ".Pdf" are not matched. On an IOException it logs the message and returns whatever was
     * gathered so far, which may be an empty list. The zip is closed in finally, and errors during
     * close are ignored.
     */
    public static List<String> readZipFiles(String patchPath) {
        List<String> fileList = new ArrayList(16);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(patchPath);
            Enumeration e = zipFile.getEntries();
            ZipEntry entry;
            while (e.hasMoreElements()) {
                entry = (ZipEntry) e.nextElement();
                if ((!entry.isDirectory()) && ((entry.getName().endsWith(".pdf")) || (entry.getName().endsWith(".PDF")))) {
                    fileList.add(entry.getName());
                }
            }
        } catch (IOException e1) {
            log.error(e1.getMessage());
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception ignored) {
            }
        }
        return fileList;
    }

    /**
     * Lists ftpPath and downloads only an entry whose name equals orgFileName exactly. It returns
     * true only when downloadSingleFile reports true; no match leaves the result false. Every
     * exception, including the connection failure raised inside, is rewrapped as a
     * ReceiptException with an SFTP message from ErrorMsgUtil.
     */
    public static boolean ftpDownload(String destFolder, String orgFileName, String ftpPath) {
        boolean downloadFlag = false;
        ChannelSftp sftp = null;

        try {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            if (sftp == null) {
                // This exception is thrown inside the try, so the catch below rewraps it with the
                // SFTP error message.
                throw new ReceiptException(ResManager.loadKDString("建立sftp连接失败", "DownloadUtils_4", "ebg-receipt-banks-hbb-dc", new Object[0]));
            }
            Vector files = sftp.ls(ftpPath);
            if ((Objects.nonNull(files)) && (files.size() > 0)) {
                Iterator iterator = files.iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) obj;
                    if (file.getFilename().equals(orgFileName)) {
                        downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                    }
                }
            }
        } catch (Exception e) {
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // Runs on success and on every exception, so the channel is handed back to SFTPUtils
            // on all paths.
            SFTPUtils.getInstance().close(sftp);
        }
        return downloadFlag;
    }
}
