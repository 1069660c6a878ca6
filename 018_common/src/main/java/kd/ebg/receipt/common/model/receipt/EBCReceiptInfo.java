/*
 * Records what one outgoing request for a bank version and transaction date contained: the counts
 * of receipt accounts, receipt tasks and files, a completion flag, customer and batch numbers, and
 * a modify time. It is a plain bean of getter/setter pairs with no logic. No field has an
 * initializer, so every Integer count reads null until it is set, and only id defaults to 0.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class EBCReceiptInfo {

    private long id;
    private String bankVersionId;//银行版本号
    private Integer receiptAcntNum;//发送报文中回单账户数
    private Integer taskNum;//发送报文中回单任务数
    private LocalDate ebcTransDate;//发送报文交易日期
    /**
     * No values are defined for this flag here; to any reader, null and 0 are distinct states. The
     * spelling compeletedFlag is the same as in ReceiptInfo, so code that looks the property up by
     * name must use it.
     */
    private Integer compeletedFlag;//完成标识
    private Integer fileNum;//发送报文文件数--流水
    private String customNo;
    private String batchNo;
    private LocalDateTime modifytime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public Integer getReceiptAcntNum() {
        return receiptAcntNum;
    }

    public void setReceiptAcntNum(Integer receiptAcntNum) {
        this.receiptAcntNum = receiptAcntNum;
    }

    public Integer getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(Integer taskNum) {
        this.taskNum = taskNum;
    }

    public LocalDate getEbcTransDate() {
        return ebcTransDate;
    }

    public void setEbcTransDate(LocalDate ebcTransDate) {
        this.ebcTransDate = ebcTransDate;
    }

    public Integer getCompeletedFlag() {
        return compeletedFlag;
    }

    public void setCompeletedFlag(Integer compeletedFlag) {
        this.compeletedFlag = compeletedFlag;
    }

    public Integer getFileNum() {
        return fileNum;
    }

    public void setFileNum(Integer fileNum) {
        this.fileNum = fileNum;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }
}
