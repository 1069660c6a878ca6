/*
 * Recovers a bank login's private key from an encrypted certificate record and, for a relative
 * configured path, writes it to a local file. getPrivateKey looks up the record for the current
 * tenant, parses its stored text into cipher information, Base64-decodes the cipher data, decrypts
 * it with the recorded cipher version and turns the bytes into a string. getPrivatePath builds the
 * target path under the working directory and calls createFile only when no file is there yet.
 */
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.CertInfo;
import kd.ebg.receipt.common.model.repository.UserCertRepository;

import org.apache.commons.codec.binary.Base64;

public class PrivateCertUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PrivateCertUtils.class);

    /**
     * Returns null when no certificate record matches; decryption uses the cipher version stored
     * with the data.
     */
    public static String getPrivateKey(String configId, String bankLoginId) {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(configId, bankLoginId, RequestContext.get().getTenantId());
        if (certInfo == null) {
            return null;
        }
        AESCipherSecurity cipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = cipherSecurity.decryptToBytes(cipherInfo.getFileBytes(), cipherInfo.getCipherVersion());
        return getKey(fileContent);
    }

    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // The record keeps the cipher data as Base64 text; decoding it here gives decryptToBytes
        // raw bytes.
        cipherInfo.setFileBytes(Base64.decodeBase64(cipherInfo.getCipherData()));
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent) {
        String keyBase64 = StringUtils.byteToString(fileContent);
        return keyBase64;
    }

    /**
     * 先判断指定目录下是否已经有了私钥文件，如果有了就不再重新写出到物理文件
     * 如果没有就把数据库中找到的私钥取出来写到该目录下 fileName 文件中，并返回路径
     *
     * 空字符串直接返回本身，不处理
     * 如果是以"/"开头的全路径，就返回本身
     * @param configId
     * @param bankLoginId
     * @param privateFilePath
     * @param fileName
     * @return
     */
    public static String getPrivatePath(String configId, String bankLoginId, String privateFilePath, String fileName) {
        // Only the emptiness and leading slash of privateFilePath matter; its text never enters
        // the built path. Example: with working directory /app, account A1, bankLoginId L1 and
        // fileName key.pem, the result is /app/receipt/A1/L1/private/key.pem, provided checkPath
        // keeps /app and the separator is /.
        if (StringUtils.isEmpty(privateFilePath)) {
            return privateFilePath;
        }
        if (privateFilePath.startsWith("/")) {
            return privateFilePath;
        }
        // The key is read and decrypted before the existence check, so the database lookup happens
        // on every call, even when the file already exists.
        String privateKey = getPrivateKey(configId, bankLoginId);

        StringBuilder filePath = new StringBuilder();
        String storageRootPath = FileCommonUtils.checkPath(System.getProperty("user.dir"));
        filePath.append(storageRootPath).append(File.separator).append("receipt").append(File.separator).append(RequestContext.get().getAccountId());
        filePath.append(File.separator).append(bankLoginId);
        filePath.append(File.separator).append("private");

        String filePathPre = filePath.toString();
        StringBuilder fullPrivateFilePathBuilder = new StringBuilder(filePathPre).append(File.separator).append(fileName);
        String fullPrivateFilePath = fullPrivateFilePathBuilder.toString();
        File decodeFile = FileCommonUtils.getFileByPath(fullPrivateFilePath);
        // An existing file is never rewritten here. createFile either returns true or throws, so
        // reaching the return means the file existed or was just written.
        if (!decodeFile.exists() && createFile(privateKey, filePathPre, fileName)) {
            logger.info("创建私钥文件成功-{}", fullPrivateFilePath);
        }

        return fullPrivateFilePath;
    }

    public static boolean createFile(String context, String filePath, String fileName) {
        // Missing parent directories are created, and an existing file is deleted and recreated
        // before the text is written as UTF-8. The results of mkdirs, delete and createNewFile are
        // only logged, and any exception is wrapped as a service exception.
        String fullPath = filePath + File.separator + fileName;
        try {
            File file = FileCommonUtils.getFileByPath(fullPath);
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                boolean isDelete = file.delete();
                logger.info("文件-{}-是否删除：{}", file.getName(), isDelete);
            }
            boolean isCreate = file.createNewFile();
            logger.info("文件-{}-是否创建：{}", file.getName(), isCreate);
            try (Writer write = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                write.write(context);
                write.flush();
            }
        }catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return true;
    }
}
