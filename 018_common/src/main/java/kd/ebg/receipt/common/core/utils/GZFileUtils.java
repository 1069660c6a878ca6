/*
 * Extracts compressed files to local disk: unGzFile streams one gzip file into one output file,
 * and unZipFiles writes every entry of a zip archive under a target directory. Entries whose
 * resolved path leaves that directory are skipped. Both methods log progress and report failure by
 * returning false instead of throwing.
 */
package kd.ebg.receipt.common.core.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;

import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class GZFileUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GZFileUtils.class);

    /**
     * Resources close in reverse order, so the buffered stream flushes into the file stream before
     * that stream closes. Any exception, including a missing or non-gzip input, is logged and
     * yields false, and the output file may already exist, partly written.
     */
    public static boolean unGzFile(String gzipFilePath, String ouputfile) {
        logger.info("CIB_DC: 文件路径：{} GZ文件存在", gzipFilePath);
        try (
                FileInputStream fileInputStream = new FileInputStream(gzipFilePath);
                GZIPInputStream gis = new GZIPInputStream(fileInputStream);
                FileOutputStream fileOutputStream = new FileOutputStream(ouputfile);
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
        ) {
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = gis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            logger.info("CIB_DC: 文件：{} GZ解压缩成功", gzipFilePath);
            return true;
        } catch (Exception e) {
            logger.info("CIB_DC: 文件：{} GZ解压缩失败", gzipFilePath, e);
        }
        return false;
    }

    /**
     * 解压zip文件到指定路径下.
     *
     */
    public static boolean unZipFiles(String zipFilePath, String descDir) {
        // Becomes true only after every entry is handled without an IOException; entries written
        // before a failure stay on disk.
        boolean flag = false;
        File zipFile;
        zipFile = FileCommonUtils.getFileByPath(zipFilePath);
        File pathFile = FileCommonUtils.getFileByPath(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // The entry-name encoding comes from the zipEncode running parameter and stays null when
        // that parameter is not set.
        String encode = null;
        if (RequestContextUtils.getRunningParam("zipEncode") != null) {
            encode = RequestContextUtils.getRunningParam("zipEncode");
        }
        try (ZipFile zip = new ZipFile(zipFile, encode)) {
            // The trailing separator keeps the prefix check exact: with target /out, a path
            // /out2/a would otherwise pass as starting with /out.
            String destDirPath = pathFile.getCanonicalPath();
            if (!destDirPath.endsWith(File.separator)) {
                destDirPath += File.separator;
            }
            for (Enumeration entries = zip.getEntries(); entries.hasMoreElements();) {
                // Entry names may contain ':' or '：', so remove them.
                ZipEntry entry = (ZipEntry)entries.nextElement();
                // Example: the entry "a:b/c：d.txt" becomes "ab/cd.txt".
                String zipEntryName = entry.getName().replaceAll(":", "").replaceAll("：", "");
                try (InputStream zipInputStream = zip.getInputStream(entry);){
                    // Asterisks are turned into slashes, so "a*b.txt" is written to
                    // descDir/a/b.txt.
                    String outPath = (descDir + "/" + zipEntryName).replaceAll("\\*", "/");
                    // Comparing canonical paths resolves ".." segments, so an entry like "../x"
                    // lands outside the target and is skipped.
                    if (!FileCommonUtils.getFileByPath(outPath).getCanonicalPath().startsWith(destDirPath)) {
                        logger.error("解压跳过目标目录之外的条目: " + entry.getName());
                        continue;
                    }
                    // 判断路径是否存在,不存在则创建文件路径
                    File file =
                        FileCommonUtils.getFileByPath(outPath.substring(0, outPath.lastIndexOf('/')));
                    // The parent is the text before the last '/', which always exists because
                    // outPath contains the "/" added after descDir.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 判断文件全路径是否为文件夹,如果是上面已经上传,不需要解压
                    if (FileCommonUtils.getFileByPath(outPath).isDirectory()) {
                        continue;
                    }
                    logger.info("准备解压: " + outPath);
                    try(OutputStream out1 = new FileOutputStream(outPath)){
                        byte[] buf1 = new byte[4096];
                        int len;
                        // Copies in 4 KB chunks; read returns -1 at end of stream, which ends the
                        // loop.
                        while ((len = zipInputStream.read(buf1)) > 0) {
                            out1.write(buf1, 0, len);
                        }
                        logger.info("解压" + outPath + " 完成。");
                    }
                }
            }
            flag = true;
        } catch (IOException e) {
            logger.error("解压缩失败:" + e.getMessage(), e);
        }
        return flag;

    }
}
