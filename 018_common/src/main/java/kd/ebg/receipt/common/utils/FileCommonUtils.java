/*
 * Converts a bank-delivered zip of receipt or reconciliation files into archived files plus detail
 * records, and provides general file helpers. Both getDetailList variants list PDF/OFD entries
 * with readZipFiles, unzip into a "temp" folder next to the zip, and derive an archive name for
 * each entry that carries the trade date. They check with isWithinDir that source and target paths
 * stay inside their directories, move files with moveFile, then delete the temp folders and the
 * zip. Every path is built through getFileByPath, which cleans it with checkPath only under
 * certain conditions. The "zipEncode" running parameter must be set before readZipFiles runs,
 * because that is where it is read.
 */
package kd.ebg.receipt.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.url.UrlService;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.file.CleanPathUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

import org.apache.commons.io.FileUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileCommonUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileCommonUtils.class);
    private static final String FILE_NAME_SUFFIX = ".";

    /**
     * 路径检查
     */

    public static String checkPath(String path) {
        String oldPath = path;
        // CleanPathUtil decides what a legal path is; an empty result means the path was rejected,
        // and the error message shows the original input, not the cleaned one.
        String newPath = CleanPathUtil.cleanString(oldPath);
        if (StringUtils.isEmpty(newPath))
            throw new ReceiptException(
                String.format(ResManager.loadKDString("非法的访问路径:%s", "FileCommonUtils_5", "ebg-receipt-common"), oldPath));
        return newPath;
    }

    public static File getFileByPath(String path) {
        if (StringUtils.isEmpty(path)) {
            throw new ReceiptException(
                ResManager.loadKDString("访问路径不能为空", "FileCommonUtils_1", "ebg-receipt-common"));
        }

        // The property defaults to "true", so paths are used exactly as given unless the JVM sets
        // isIgnoreFileCheck=false; only then does the cleaning below apply.
        boolean isIgnoreFileCheck = Boolean.parseBoolean(System.getProperty("isIgnoreFileCheck", "true"));
        if (isIgnoreFileCheck) {
            File file = new File(path);
            return file;
        }

        // Even with checking on, a path holding any Chinese character bypasses checkPath and is
        // used raw.
        if (isContainChinese(path)) {
            File file = new File(path);
            return file;
        }

        File file = new File(checkPath(path));
        return file;

    }

    public static File getFileByPath(String path, String fileName) {
        // The directory part is always cleaned, but the file name is cleaned only when it has no
        // Chinese characters; the joined path then goes through the one-argument overload and may
        // be checked again.
        path = checkPath(path);
        if (!isContainChinese(fileName)) {
            fileName = checkPath(fileName);
        }
        String url = path + File.separator + fileName;
        File file = getFileByPath(url);
        return file;
    }

    public static boolean isContainChinese(String str) {
        // Matches one character in the common CJK ideograph range; find() succeeds on a single
        // occurrence anywhere in the string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the zip named zipFileName from the date folder of the current bank login, moves each
     * PDF/OFD entry into the account/date archive folder, and returns a detail only for files
     * whose final name contains the task's account number.
     */
    public static List<DownloadListDetail> getDetailList(DownloadListTask task, String zipFileName) {

        String bankLogin = EBContext.getContext().getBankLoginID();
        List<DownloadListDetail> detailList = new ArrayList<DownloadListDetail>(16);
        // BASIC_ISO_DATE gives eight digits, yyyyMMdd; this string names the date folder and is
        // appended to file names.
        String transDate = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        // The zip, the temp extraction folder and the parent-folder cleanup all hang off this
        // per-login, per-date path; bakPath below is the separate per-account target.
        String bakPathParentPath = FileStorageUtil.getFileBakPath(bankLogin) + File.separator + transDate;

        String accNo = task.getAccNo();
        String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), accNo, transDate);
        // 浦发银行的压缩包按GBK编码读取文件名
        if (Objects.equals(task.getBankVersionId(), "SPDB_DC")) {
            // Must happen before readZipFiles so that entry names are decoded as GBK. The
            // parameter is set here and not cleared in this method.
            RequestContextUtils.setRunningParam("zipEncode", "GBK");
        }
        List<String> fileList = readZipFiles(bakPathParentPath + File.separator + zipFileName);
        if (fileList == null) {
            throw new ReceiptException(String.format(
                ResManager.loadKDString("文件%s不包含pdf格式的回单文件", "FileCommonUtils_6", "ebg-receipt-common"), zipFileName));
        }
        String tempPath = bakPathParentPath + File.separator + "temp";
        // If unzipping reports failure, nothing is moved or deleted and the empty list is
        // returned, leaving the zip in place.
        if (GZFileUtils.unZipFiles(bakPathParentPath + File.separator + zipFileName, tempPath)) {
            logger.info("解压完毕...");
            // 删除父级目录
            List<String> parentFile = new ArrayList<String>(16);
            for (String receiptName : fileList) {
                // Both the ASCII colon and the full-width colon are stripped before the name is
                // used to locate the extracted file or build the new name.
                receiptName = receiptName.replaceAll(":", "").replaceAll("：", "");
                logger.info("压缩包里面的文件名：{}-{}-{}", receiptName, accNo, transDate);
                // 浦发银行wj01接口特殊处理
                if (receiptName.contains("**") && Objects.equals(task.getBankVersionId(), "SPDB_DC")) {
                    receiptName = receiptName.replace("**", File.separator);
                    logger.info("浦发银行wj01接口压缩包解压之后文件名：{}-{}-{}", receiptName, accNo, transDate);
                }

                if (receiptName.contains("*") && Objects.equals(task.getBankVersionId(), "SPDB_DC")) {
                    receiptName = receiptName.replace("*", File.separator);
                    logger.info("浦发银行wj01接口压缩包解压之后文件名：{}-{}-{}", receiptName, accNo, transDate);
                }

                // Rejects any entry whose resolved path leaves temp (for example "../x.pdf") or is
                // temp itself; such entries are skipped without a detail.
                if (!isWithinDir(tempPath, receiptName)) {
                    logger.error("压缩包文件路径超出解压目录：{}", new Object[] {receiptName});
                    continue;
                }
                File sourceFile = getFileByPath(tempPath + File.separator + receiptName);
                String parentFileName = sourceFile.getParentFile().getName();
                if (!parentFile.contains(parentFileName)) {
                    parentFile.add(parentFileName);
                }

                logger.info("压缩包解压之后文件名：{}-{}-{}", receiptName, accNo, transDate);
                // Default target name: only a lowercase ".pdf" gets "_" + transDate inserted, so
                // "123.pdf" becomes "123_<transDate>.pdf" and OFD names keep their original form.
                String newReceiptName = receiptName.replace(".pdf", "_" + transDate + ".pdf");
                // This is a substring test, not a prefix test. For most banks the first
                // parentFileName.length()+1 characters are cut off, so "acc/1.pdf" with parent
                // "acc" becomes "1_<transDate>.pdf". SPDB_DC uses "<parent>_<transDate>.pdf", and
                // PSBC_SRDC overrides that with "<parent>_<accNo>.pdf", with no date.
                if (receiptName.contains(parentFileName)) {
                    if (Objects.equals(task.getBankVersionId(), "SPDB_DC")) {
                        newReceiptName = new StringBuilder(parentFileName).append("_").append(transDate)
                            .append(".pdf").toString();
                    } else {
                        newReceiptName = receiptName.substring(parentFileName.length() + 1).replace(
                            ".pdf", "_" + transDate + ".pdf");
                    }
                    if (Objects.equals(task.getBankVersionId(), "PSBC_SRDC")) {
                        newReceiptName = new StringBuilder(parentFileName).append("_").append(task.getAccNo())
                            .append(".pdf").toString();
                    }
                    // 单独处理文件名包含目录的情况,进行替换
                }
                // For SPDB_DC any "/" is flattened and overrides the name chosen above, e.g.
                // "d/x.pdf" becomes "d_x_<transDate>.pdf".
                if (receiptName.contains("/") && Objects.equals(task.getBankVersionId(), "SPDB_DC")) {
                    newReceiptName =
                        receiptName.replace("/", "_").replace(".pdf", "_" + transDate + ".pdf");
                    logger.info("浦发银行-文件名包含目录：{}-新的名称：{}-{}-{}", receiptName, newReceiptName, accNo, transDate);
                    // 如果按照原文件名找不到文件，就按照中括号之前的部分匹配目录
                    if (!sourceFile.exists() && newReceiptName.contains("[")) {
                        String matchStr = newReceiptName.substring(0, newReceiptName.indexOf("["));
                        logger.info("浦发银行-文件名包含目录-查找目录：{}-新的名称：{}-{}-{}", matchStr, newReceiptName, accNo,
                            transDate);
                        File tempFile = getFileByPath(tempPath);
                        File[] listFile = tempFile.listFiles();
                        for (File file : listFile) {
                            logger.info("浦发银行-文件名包含目录-目录：{}-{}-{}", file.getName(), newReceiptName, accNo,
                                transDate);
                            if (file.isDirectory() && file.getName().contains(matchStr)) {
                                File[] dirFiles = file.listFiles();
                                for (File receiptFile : dirFiles) {
                                    String dirReceiptName = (file.getName() + "_" + receiptFile.getName())
                                        .replace(".pdf", "_" + transDate + ".pdf");

                                    if (isContainChinese(dirReceiptName)) {
                                        dirReceiptName = cleanChineseChar(dirReceiptName);
                                        dirReceiptName = handleUpDownTransFileName(dirReceiptName, task);
                                    }

                                    // Each fallback target is checked against bakPath on its own;
                                    // one that falls outside is skipped without affecting its
                                    // siblings.
                                    if (!isWithinDir(bakPath, dirReceiptName)) {
                                        logger.error("回单文件目标路径超出归档目录：{}", new Object[] {dirReceiptName});
                                        continue;
                                    }

                                    // Stays false for files that are neither PDF nor OFD, so no
                                    // detail is produced for them.
                                    boolean isMoved = false;
                                    if (!receiptFile.isDirectory() && (receiptFile.getName().endsWith(".pdf")
                                        || receiptFile.getName().endsWith(".PDF")
                                    )) {
                                        isMoved = moveFile(receiptFile, bakPath, dirReceiptName);
                                    }

                                    if (!receiptFile.isDirectory() && (receiptFile.getName().endsWith(".ofd")
                                        || receiptFile.getName().endsWith(".OFD")
                                    )) {
                                        isMoved = moveFile(receiptFile, bakPath, dirReceiptName);
                                    }

                                    // A detail is produced only when the move succeeded and the
                                    // flattened name contains the account number; fileLink records
                                    // the folder-relative source path.
                                    if (isMoved && dirReceiptName.contains(task.getAccNo())) {
                                        DownloadListDetail detail = new DownloadListDetail();
                                        detail.setFileLink(file.getName() + File.separator + receiptFile.getName());
                                        detail.setFileName(dirReceiptName);
                                        detail.setTransDate(task.getTransDate());
                                        detailList.add(detail);
                                    }

                                }
                            }
                        }
                    }
                }

                // Names with Chinese characters are stripped of them first; for SPDB_DC the
                // stripped name may then get the "_UNKNOW" suffix from handleUpDownTransFileName.
                if (isContainChinese(newReceiptName)) {
                    newReceiptName = cleanChineseChar(newReceiptName);
                    newReceiptName = handleUpDownTransFileName(newReceiptName, task);
                }

                if (!isWithinDir(bakPath, newReceiptName)) {
                    logger.error("回单文件目标路径超出归档目录：{}", new Object[] {newReceiptName});
                    continue;
                }

                // The detail is added before the move and does not depend on its result; it only
                // needs the source file to exist and the name to contain the account number.
                if (newReceiptName.contains(task.getAccNo()) && sourceFile.exists()) {
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileLink(receiptName);
                    detail.setFileName(newReceiptName);
                    detail.setTransDate(task.getTransDate());
                    detailList.add(detail);
                }

                // After a successful rename the source no longer exists, so the delete returns
                // false; the delete only matters when the move fell back to copying.
                if (sourceFile.exists() && moveFile(sourceFile, bakPath, newReceiptName)) {
                    logger.info("回单文件移动成功：{}-新的名称：{}", sourceFile.getName(), newReceiptName);
                    boolean isDelete = sourceFile.delete();
                    logger.info("回单文件：{}-是否删除：{}", sourceFile.getName(), isDelete);
                }
            }
            logger.info("转移文件到bak目录完毕...");
            // File.delete removes only empty folders, so any parent folder still holding an
            // unmoved file stays on disk and the log shows false.
            for (String parentFileName : parentFile) {
                boolean isDelete = getFileByPath(tempPath + File.separator + parentFileName).delete();
                logger.info("文件名：{}-是否删除：{}", parentFileName, isDelete);
            }
            // Temp folder first, then the original zip; both are attempted even if earlier
            // deletions failed.
            boolean isDelete = getFileByPath(tempPath).delete();
            logger.info("文件名：{}-是否删除：{}", tempPath, isDelete);
            isDelete = getFileByPath(bakPathParentPath + File.separator + zipFileName).delete();
            logger.info("文件名：{}-是否删除：{}", zipFileName, isDelete);
            logger.info("删除文件完毕...");

        }
        return detailList;
    }

    /**
     * Only for SPDB_DC: if the name contains any of the four configured keyword values,
     * ".pdf"/".PDF" is removed and "_UNKNOW.pdf" appended, e.g. "x<kw>.pdf" becomes
     * "x<kw>_UNKNOW.pdf"; any other name is returned unchanged.
     */
    public static String handleUpDownTransFileName(String fileName, DownloadListTask task) {
        if (Objects.equals(task.getBankVersionId(), "SPDB_DC")) {
            if (fileName.contains(PropertiesConstantsUtils.getValue("UP"))
                || fileName.contains(PropertiesConstantsUtils.getValue("ALLOCATION"))
                || fileName.contains(PropertiesConstantsUtils.getValue("COMPLEMENT"))
                || fileName.contains(PropertiesConstantsUtils.getValue("ENTRUSTED"))) {
                fileName = fileName.replace(".pdf", "");
                fileName = fileName.replace(".PDF", "");
                return new StringBuilder().append(fileName).append("_").append("UNKNOW")
                    .append(".pdf").toString();
            }
        }

        return fileName;

    }

    public static String cleanChineseChar(String str) {
        // The pattern is loaded as a resource with the literal range as its default, then every
        // match is deleted, e.g. "回单123.pdf" becomes "123.pdf".
        String REGEX_CHINESE =
            ResManager.loadKDString("[\u4e00-\u9fa5]", "FileCommonUtils_4", "ebg-receipt-common");
        Pattern pat = Pattern.compile(REGEX_CHINESE);
        Matcher mat = pat.matcher(str);
        String newStr = mat.replaceAll("");
        logger.info("文件名包含中文字符-去除中文-原文件名：{}，新文件名：{}", str, newStr);
        return newStr;
    }

    /**
     * Reconciliation version of the receipt flow. It uses the reconciliation backup roots and has
     * no bank-specific renaming, colon stripping or Chinese cleanup; a detail is added whenever
     * the new name contains the account number, even if the source file is absent.
     */
    public static List<ReconciliationDetail> getDetailList(ReconciliationInfo task, String zipFileName) {

        String bankLogin = EBContext.getContext().getBankLoginID();
        List<ReconciliationDetail> detailList = new ArrayList<ReconciliationDetail>(16);
        String transDate = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String bakPathParentPath =
            FileStorageUtil.getReconciliationFileBakPath(bankLogin) + File.separator + transDate;
        String accNo = task.getAccNo();
        String bakPath = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(task.getBankVersionId(), accNo, transDate);
        List<String> fileList = readZipFiles(bakPathParentPath + File.separator + zipFileName);
        if (fileList == null) {
            throw new ReceiptException(String.format(
                ResManager.loadKDString("文件%s不包含pdf格式的回单文件", "FileCommonUtils_6", "ebg-receipt-common"), zipFileName));
        }
        String tempPath = bakPathParentPath + File.separator + "temp";
        if (GZFileUtils.unZipFiles(bakPathParentPath + File.separator + zipFileName, tempPath)) {
            logger.info("解压完毕...");
            // 删除父级目录
            List<String> parentFile = new ArrayList<String>(16);
            for (String receiptName : fileList) {
                if (!isWithinDir(tempPath, receiptName)) {
                    logger.error("压缩包文件路径超出解压目录：{}", new Object[] {receiptName});
                    continue;
                }
                File sourceFile = getFileByPath(tempPath + File.separator + receiptName);
                logger.info("压缩包解压之后文件名：{}-{}-{}", receiptName, accNo, transDate);
                String parentFileName = sourceFile.getParentFile().getName();
                if (!parentFile.contains(parentFileName))
                    parentFile.add(parentFileName);
                String newReceiptName = receiptName.replace(".pdf", "_" + transDate + ".pdf");
                logger.info("压缩包文件名：{}-上级目录名称：{}", receiptName, parentFileName);
                // Same parent-prefix cut as the receipt variant: "acc/1.pdf" with parent "acc"
                // becomes "1_<transDate>.pdf"; a top-level entry, whose parent is "temp", normally
                // keeps its name plus the date.
                if (receiptName.contains(parentFileName)) {
                    newReceiptName = receiptName.substring(parentFileName.length() + 1).replace(
                        ".pdf", "_" + transDate + ".pdf");
                }

                if (!isWithinDir(bakPath, newReceiptName)) {
                    logger.error("回单文件目标路径超出归档目录：{}", new Object[] {newReceiptName});
                    continue;
                }

                if (newReceiptName.contains(task.getAccNo())) {
                    ReconciliationDetail detail = new ReconciliationDetail();
                    detail.setFileLink(receiptName);// 本地下载路径
                    detail.setFileName(newReceiptName);// 归档路径
                    detail.setTransDate(task.getTransDate());
                    detailList.add(detail);
                }
                if (sourceFile.exists() && moveFile(sourceFile, bakPath, newReceiptName)) {
                    logger.info("回单文件移动成功：{}-新的名称：{}", sourceFile.getName(), newReceiptName);
                    boolean isDelete = sourceFile.delete();
                    logger.info("文件名：{}-是否删除：{}", sourceFile.getName(), isDelete);
                }
            }
            for (String parentFileName : parentFile) {
                boolean isDelete = getFileByPath(tempPath + File.separator + parentFileName).delete();
                logger.info("文件名：{}-是否删除：{}", parentFileName, isDelete);
            }
            boolean isDelete = getFileByPath(tempPath).delete();
            logger.info("文件名：{}-是否删除：{}", tempPath, isDelete);
            isDelete = getFileByPath(bakPathParentPath + File.separator + zipFileName).delete();
            logger.info("文件名：{}-是否删除：{}", zipFileName, isDelete);
            logger.info("删除文件完毕...");
        }
        return detailList;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Path.startsWith compares
     * whole name elements, so ".../tempX" is not inside ".../temp". Equality is excluded, so an
     * empty name or "." is rejected. An IOException counts as outside.
     */
    private static boolean isWithinDir(String dirPath, String name) {
        try {
            File base = getFileByPath(dirPath).getCanonicalFile();
            File target = getFileByPath(dirPath + File.separator + name).getCanonicalFile();
            return target.toPath().startsWith(base.toPath()) && !target.equals(base);
        } catch (IOException e) {
            logger.error("文件路径解析错误：{}", new Object[] {e.getMessage()});
            return false;
        }
    }

    /**
     * 解析包名，获取列表
     */
    public static List<String> readZipFiles(String patchPath) {
        // Uses the Ant zip reader; when the "zipEncode" running parameter is present, entry names
        // are decoded with that charset, otherwise with the reader's default. Only non-directory
        // entries ending in exactly ".pdf", ".PDF", ".ofd" or ".OFD" are listed; mixed case such
        // as ".Pdf" is left out. The list keeps archive order and may be empty. An IOException
        // becomes a ReceiptException, and errors while closing are ignored.
        List<String> fileList = new ArrayList<String>(16);
        ZipFile zipFile = null;
        try {
            if (RequestContextUtils.getRunningParam("zipEncode") != null) {
                zipFile = new org.apache.tools.zip.ZipFile(patchPath, RequestContextUtils.getRunningParam("zipEncode"));
            } else {
                zipFile = new org.apache.tools.zip.ZipFile(patchPath);
            }
            Enumeration<? extends org.apache.tools.zip.ZipEntry> e = zipFile.getEntries();
            while (e.hasMoreElements()) {
                org.apache.tools.zip.ZipEntry entry = (org.apache.tools.zip.ZipEntry)e.nextElement();
                // PDF Compatible
                if (!entry.isDirectory() && (entry.getName().endsWith(".pdf")
                    || entry.getName().endsWith(".PDF"))) {
                    fileList.add(entry.getName());
                }
                // OFD Compatible
                if (!entry.isDirectory() && (entry.getName().endsWith(".ofd")
                    || entry.getName().endsWith(".OFD"))) {
                    fileList.add(entry.getName());
                }
            }
        } catch (IOException e) {
            throw new ReceiptException(e);
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return fileList;
    }

    /**
     * 将接口得到的报文转为文件的存放方式
     */
    public static boolean base64ToFile(String fileContent, String filepath) {
        // Returns false on any IOException, including when the file cannot be created because its
        // parent folder is missing. Malformed Base64 makes the JDK decoder throw
        // IllegalArgumentException, which is not caught here; the finally block still closes the
        // streams.
        logger.info("正在从响应报文中提取zip文件...");
        File file = null;
        FileOutputStream out = null;
        ByteArrayInputStream in = null;
        try {
            file = getFileByPath(filepath);
            // 创建路径
            if (!file.exists()) {
                boolean isCreate = file.createNewFile();
                logger.info("创建文件：{}，是否成功：{}", filepath, isCreate);
            }

            // 读取字节数组流
            byte[] bytes = Base64.getDecoder().decode(fileContent);
            in = new ByteArrayInputStream(bytes);
            // Copies the decoded bytes into the file in 1024-byte chunks, overwriting anything
            // already there.
            byte[] buffer = new byte[1024];
            out = new FileOutputStream(file);
            int byteread = 0; // 读取的字节数
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
        } catch (IOException ioe) {
            logger.error(ioe.getMessage());
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
            logger.info("响应报文中提取zip文件完成");
        }
        return true;
    }

    /**
     * Writes only into a file that did not exist before and was just created; an existing file is
     * left untouched and the method returns false with a "creation failed" log. It returns true
     * only after write and flush both succeed.
     */
    public static boolean write2File(byte[] bytes, String filePath) {
        boolean flag = false;
        File file = getFileByPath(filePath);
        if (!file.exists()) {
            try {
                flag = file.createNewFile();
            } catch (IOException e) {
                logger.error("新建文件发生异常", e);
            }
        }
        if (flag) {
            flag = false;
            try (
                final OutputStream outputStream = new java.io.FileOutputStream(file)) {
                outputStream.write(bytes);
                outputStream.flush();
                flag = true;
            } catch (Exception e) {
                logger.error("写出文件发生异常", e);
            }
        } else {
            logger.error("创建文件:" + filePath + "失败。");
        }
        return flag;
    }

    /**
     * Success is judged by whether the target exists after the rename, so a target that already
     * existed counts as a move even when the rename failed and the source stays put. Otherwise the
     * method falls back to commons-io FileUtils.moveFile, then to a stream copy. An IOException
     * from moveFile leaves the result false.
     */
    public static boolean moveFile(File file, String newFilePath, String newFileName) {
        boolean isSuccess = file.renameTo(getFileByPath(newFilePath + File.separator + newFileName));
        File newNameFile = getFileByPath(newFilePath + File.separator + newFileName);
        // 目标文件已存在则认为移动成功
        if (newNameFile.exists()) {
            return true;
        } else {
            if (!isSuccess) {
                try {
                    // 第一次失败了，就打印告警，并尝试第二种方式移动
                    logger.error("rename方式文件移动失败：{} 尝试使用org.apache.commons.io.FileUtils.moveFile",
                        new Object[] {file.getName()});
                    FileUtils.moveFile(file, newNameFile);

                    File newFile = getFileByPath(newFilePath + File.separator + newFileName);
                    // 进一步判断文件是否存在
                    isSuccess = true;
                    if (!newFile.exists()) {
                        // 第二种失败了，就打印告警，并尝试第三种方式移动
                        logger.error("moveFile方式文件移动失败：{} 尝试使用文件流的方式移动文件", new Object[] {file.getName()});
                        // The copy path leaves the source in place; the getDetailList callers
                        // delete it afterwards.
                        isSuccess = copyFolder(file, newFilePath, newFileName);
                    }
                } catch (IOException e) {
                    logger.error("文件移动错误：{}", new Object[] {e.getMessage()});
                }

            }
        }
        return isSuccess;
    }

    /**
     * Copies one file, not a folder, into newFilePath/newFileName, creating the target folder if
     * needed. It uses a 5 KB buffer and returns false if the source is missing or any IOException
     * occurs.
     */
    public static boolean copyFolder(File in, String newFilePath, String newFileName) {
        // 文件流的方式复制
        File out = getFileByPath(newFilePath);
        if (!in.exists()) {
            logger.error(in.getAbsolutePath() + "源文件路径错误！！！");
            return false;
        } else {
            if (!out.exists())// 如果目录不存在则新建
            {
                out.mkdirs();
            }
            try {
                try (FileInputStream fis = new FileInputStream(in); FileOutputStream fos =
                    new FileOutputStream(getFileByPath(newFilePath + File.separator + newFileName));) {
                    byte[] b = new byte[1024 * 5];
                    int c;
                    while ((c = fis.read(b)) != -1) {
                        fos.write(b, 0, c);
                    }
                    fos.flush();
                }
                return true;
            } catch (IOException e) {
                logger.error("copyFolder-error-IOException:{}", new Object[] {e.getMessage()});
                return false;
            }
        }
    }

    /**
     * Deletes only the direct children of a folder; a child folder that still has contents fails
     * to delete, and then so does the folder itself. A missing path returns false.
     */
    public static boolean deleteAllFile(String filePath) {
        boolean flag = false;
        File deleteFile = getFileByPath(filePath);
        // 判断文件或文件夹是否存在，如果不存在，返回false
        if (!deleteFile.exists()) {
            logger.info("文件:" + filePath + "不存在");
        } else {
            // 如果是目录，先删除其中的文件再删除目录
            if (deleteFile.isDirectory()) {
                File[] files = deleteFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        boolean isDelete = file.delete();
                        logger.info("文件名：{} 是否删除：{}", file.getName(), isDelete);
                    }
                }
                flag = deleteFile.delete();
            } else {
                try {
                    flag = deleteFile.delete();
                    if (flag) {
                        logger.info("删除文件:" + filePath + "成功。");
                    } else {
                        logger.info("删除文件:" + filePath + "失败。");
                    }
                } catch (Exception e) {
                    logger.info("删除文件:" + filePath + "失败。", e);
                }
            }
        }

        return flag;
    }

    /**
     * 判断运行环境
     */
    public static boolean isTestEnv() {
        // 判断域名
        String clientUrl = UrlService.getDomainContextUrl();
        // UrlService supplies the current domain URL. Substring checks against two fixed test host
        // strings and "localhost" decide the result, so any other URL returns false.
        if (clientUrl.contains("https://test-env.example:1024")) {
            return true;
        }

        if (clientUrl.contains("https://test-env.example:2019")) {
            return true;
        }

        // 本地环境
        if (clientUrl.contains("localhost")) {
            return true;
        }

        return false;
    }

}
