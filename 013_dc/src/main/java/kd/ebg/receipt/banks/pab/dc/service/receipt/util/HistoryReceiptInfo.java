/*
 * Holds one historical receipt file from the bank: its name and path, the random password of the
 * encrypted file, signature data and file digest.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

/**
 *  描述：历史回单文件信息
 */
public class HistoryReceiptInfo {
    private String FileName;      //文件名
    private String FilePath;      //文件路径
    /**
     * A new random password comes with each encrypted file, so it belongs to this file only.
     */
    private String RandomPwd;     //加密文件的密码，加密时使用随机口令
    private String SignData;      //签名数据
    private String HashData;      //文件摘要

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getRandomPwd() {
        return RandomPwd;
    }

    public void setRandomPwd(String randomPwd) {
        RandomPwd = randomPwd;
    }

    public void setSignData(String signData) {
        SignData = signData;
    }

    public void setHashData(String hashData) {
        HashData = hashData;
    }
}
