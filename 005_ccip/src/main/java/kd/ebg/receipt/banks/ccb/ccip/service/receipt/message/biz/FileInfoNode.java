/*
 * Carries one receipt file returned by the bank, with its file name and digest, together with data
 * on the matching receipt: receipt number, account, transaction date, amount, serial number, trade
 * detail id and debit/credit flag.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz;

import java.time.LocalDate;

/**
 * 回单文件信息：银行返回的文件名与摘要，以及对应回单的编号、账号、日期、金额、流水号等
 */
public class FileInfoNode {
    private String fileName;
    /**
     * Digest the bank gives for the file.
     */
    private String md5;
    private String fileContent;
    private String receiptNo;
    private String accNo;
    private LocalDate transDate;
    /**
     * Kept as the bank's text rather than a number, so no rounding or format change happens here.
     */
    private String amount;
    /**
     * Serial number of the transaction the receipt belongs to.
     */
    private String logNo;
    //交易明细单号
    private String tradeDetailId;
    //借贷标志
    private String dbtCrDrcCd;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLogNo() {
        return logNo;
    }

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    public String getTradeDetailId() {
        return tradeDetailId;
    }

    public void setTradeDetailId(String tradeDetailId) {
        this.tradeDetailId = tradeDetailId;
    }

    public String getDbtCrDrcCd() {
        return dbtCrDrcCd;
    }

    public void setDbtCrDrcCd(String dbtCrDrcCd) {
        this.dbtCrDrcCd = dbtCrDrcCd;
    }
}
