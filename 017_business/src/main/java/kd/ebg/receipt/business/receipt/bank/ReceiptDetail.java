/*
 * Plain mutable record describing one receipt file for an account: its stored relative path, bank
 * and upload file names, MD5 digest, voucher number, processing date and a link to a business-log
 * request; no field is validated or given a default.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.time.LocalDate;

public class ReceiptDetail {
    /**
     * String key, unlike refid which is a Long; both stay null until set.
     */
    private String id;

    /**
     * 业务日志标识请求ID
     */
    private Long refid;
    /**
     * 文件MD5值
     */
    private String    md5;
    /**
     * 处理日期
     */
    private LocalDate processTime;

    /**
     * 银行文件名（附件名称）
     */
    private String    bankFileName;

    /**
     * 文件路径（相对路径）
     */
    private String    filePath;

    /**
     * 凭证编号
     */
    private String    detailno;

    /**
     * 账号
     */
    private String    accNo;

    /**
     * Boxed Integer with no default, so callers reading it must allow for null.
     */
    private Integer queryflag;

    /**
     * 上传的文件名
     */
    private String    uploadFileName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getRefid() {
        return refid;
    }

    public void setRefid(Long refid) {
        this.refid = refid;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Returns a LocalDate, so only the calendar day is kept, with no time of day.
     */
    public LocalDate getProcessTime() {
        return processTime;
    }

    public void setProcessTime(LocalDate processTime) {
        this.processTime = processTime;
    }

    public String getBankFileName() {
        return bankFileName;
    }

    public void setBankFileName(String bankFileName) {
        this.bankFileName = bankFileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDetailno() {
        return detailno;
    }

    public void setDetailno(String detailno) {
        this.detailno = detailno;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public Integer getQueryflag() {
        return queryflag;
    }

    public void setQueryflag(Integer queryflag) {
        this.queryflag = queryflag;
    }

    /**
     * Kept apart from bankFileName, so the name a file was uploaded under can differ from the
     * bank's attachment name.
     */
    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }
}
