/*
 * Describes one receipt file: its link to another record through refid, the bank file name and
 * stored path, receipt and account numbers, query and upload flags, and the counterparty, amount,
 * currency and purpose fields. It extends BaseEntity and adds only getter/setter pairs, with no
 * logic and no defaults. The fields mirror those of DownloadListDetail under slightly different
 * names and types, such as detailno, queryflag as an Integer, and useCn. Any code that copies
 * between the two classes has to map these by hand.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;

public class ReceiptDetail extends BaseEntity {

    private Long refid;//关联id

    private String md5;

    /**
     * Holds a LocalDate only, so the time of day is dropped; ReceiptInfo keeps its processTime as
     * a LocalDateTime.
     */
    private LocalDate processTime;

    private String bankFileName;
    private String filePath;
    private String detailno;
    private String accNo;
    /**
     * There is no initializer, so a new detail reads null rather than 0 until setQueryflag runs;
     * uploadFlag below behaves the same way.
     */
    private Integer queryflag;//0 未查询，1 已查询，2 查询失败
    private Integer uploadFlag;//上传标识 0 未上传，1 已上传
    private String uploadFileName;//回单上传名称
    private String customNo;

    private String accName;
    private String bankName;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    /**
     * Both amounts are kept as text, so any sign, separators or precision come from whatever code
     * set them.
     */
    private String debitAmount;
    private String creditAmount;
    private String currency;
    /**
     * Named useCn with a lower-case n, while DownloadListDetail uses useCN.
     */
    private String useCn;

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

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public void setOppBankName(String oppBankName) {
        this.oppBankName = oppBankName;
    }

    public String getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }
}
