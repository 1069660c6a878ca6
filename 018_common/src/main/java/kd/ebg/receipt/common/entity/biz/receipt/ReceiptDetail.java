/*
 * One receipt entry returned by a receipt query. It holds the account, counterparty, bank,
 * currency and date fields, the debit and credit amounts, the file path and upload name, an upload
 * flag and a raw json string. Every field is a mutable get/set pair with no validation or
 * conversion, so each value is exactly what the last setter stored, and it is null if that setter
 * was never called.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

/**
 * 回单明细：回单查询接口返回给客户端的一张回单
 */
public class ReceiptDetail {
    private String accNo;
    private String accName;
    private String receiptNo;
    /**
     * The date is held as text with no format enforced, so sorting or comparing these values
     * depends on what the producer wrote.
     */
    private String transDate;
    private String bankName;
    private String currency;
    /**
     * The debit and credit amounts are kept as text, so the sign, scale and formatting are
     * whatever the setter received. No arithmetic or parsing happens in this class.
     */
    private String debitAmount;
    private String creditAmount;
    private String oppAccNo;
    private String oppAccName;
    private String useCn;
    private String explanation;
    private String filePath;
    private String uploadFileName;
    /**
     * This is a boxed Integer, unlike the int flags on the response bodies. It is null when never
     * set, and auto-unboxing it in that state throws NullPointerException.
     */
    private Integer uploadFlag;
    /**
     * A free-form string stored as given. Nothing here parses it or checks that it is well-formed.
     */
    private String json;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
