/*
 * Builds, and creates on disk, local directories for receipt file storage under the process
 * working directory. Every path starts at getStorageRootPath, which appends receipt and the custom
 * ID from EBContext. Each getter creates missing directories before returning, so callers can
 * write into the returned path directly. Backup paths add a category folder and the bank version,
 * then a transaction-date folder, then either an account number or a batch folder for the bank
 * login.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

public class FileStorageUtil {

    /**
     * 获取 .../bakPath/bankVersionID
     */
    public static String getFileBakPath(String bankVersionID) {
        return getPath(getStorageRootPath(), "bakPath", bankVersionID);
    }

    /**
     * 获取 .../reconciliationBakPath/bankVersionID
     */
    public static String getReconciliationFileBakPath(String bankVersionID) {
        return getPath(getStorageRootPath(), "reconciliationBakPath", bankVersionID);
    }

    public static String getReconciliationFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String transDateStr) {
        // With root R, custom ID C1, bank version B, date string d and account a, this yields
        // R/receipt/C1/reconciliationBakPath/B/d/a.
        String bakPath = getReconciliationFileBakPath(bankVersionId) + File.separator + transDateStr + File.separator + accNo;
        File bakFile = FileCommonUtils.getFileByPath(bakPath);
        if (!bakFile.exists()) {
            bakFile.mkdirs();
        }
        return bakPath;
    }

    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String transDateStr) {
        String bakPath = getFileBakPath(bankVersionId) + File.separator + transDateStr + File.separator + accNo;
        File bakFile = FileCommonUtils.getFileByPath(bakPath);
        if (!bakFile.exists()) {
            bakFile.mkdirs();
        }
        // Builds the same string as bakPath by calling getFileBakPath again, which repeats its
        // directory check.
        return FileStorageUtil.getFileBakPath(bankVersionId) + File.separator + transDateStr + File.separator + accNo;
    }

    public static String getFileBatchBakPathByTransDate(String bankVersionId, String transDateStr) {
        EBContext context = EBContext.getContext();
        String bankLoginID = context.getBankLoginID();
        // The batch folder is named after the current bank login, so login L gives ".../d/L_batch"
        // and different logins on the same date use separate folders.
        String batchPath = getFileBakPath(bankVersionId) + File.separator + transDateStr + File.separator + bankLoginID + "_batch";
        File bakFile = FileCommonUtils.getFileByPath(batchPath);
        if (!bakFile.exists()) {
            bakFile.mkdirs();
        }
        return batchPath;
    }

    /**
     * 银企联文件存储路径 主目录
     */
    public static String getStorageRootPath() {
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        // The root is the JVM's user.dir after FileCommonUtils.checkPath, so the location depends
        // on the directory the process started in.
        String storageRootPath = FileCommonUtils.checkPath(System.getProperty("user.dir"));
        // Creates the tenant root before returning; each later getter also creates its own deeper
        // levels.
        checkAndCreatePath(storageRootPath + File.separator + "receipt" + File.separator + customID);
        return storageRootPath + File.separator + "receipt" + File.separator + customID;
    }

    /**
     * 获取 ..../path/bankVersionID
     */
    private static String getPath(String ftpRootPath, String path, String bankVersionID) {
        StringBuilder sb = new StringBuilder();
        sb.append(ftpRootPath).append(File.separator).append(path).append(File.separator).append(bankVersionID);
        String fixedPath = sb.toString();
        checkAndCreatePath(fixedPath);
        return fixedPath;
    }

    /**
     * 创建文件夹
     */
    private static void checkAndCreatePath(String path) {
        File file = FileCommonUtils.getFileByPath(path);
        if (!file.exists()) {
            try {
                // mkdirs creates all missing parent levels. An exception it throws, such as a
                // SecurityException, is rethrown as ReceiptException naming the path.
                file.mkdirs();
            } catch (Exception e) {
                throw new ReceiptException(String.format(ResManager.loadKDString("创建路径:%s 发生异常", "FileStorageUtil_2", "ebg-receipt-common", new Object[0]), path), e);
            }
        }
    }
}
