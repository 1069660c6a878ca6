/*
 * Holds one result of the appointment-file query: the receipt file's name and the path where it is
 * stored.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd;

/**
 * 预约文件查询结果(b2e004034/b2e004037)：文件名与文件路径
 */
public class ReceiptQueryInfo {

    private String fileName;

    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
