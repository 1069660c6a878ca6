/*
 * Describes one receipt query for a bank version and date: when it was processed, whether it
 * finished, how many files it returned, its download flag and the customer number. It extends
 * BaseEntity and adds only getter/setter pairs, with no logic and no defaults.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class ReceiptInfo extends BaseEntity {

    private String bankVersion;

    private LocalDate queryDate;

    private LocalDateTime processTime;

    private Integer compeletedFlag;

    private Integer fileNum;

    /**
     * There is no initializer, so a fresh object reads null, which is none of the three listed
     * states, until setQueryFlag runs.
     */
    private Integer queryFlag; //0 未下载，1 已下载，2 下载失败

    private String customNo;

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public LocalDate getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(LocalDate queryDate) {
        this.queryDate = queryDate;
    }

    public LocalDateTime getProcessTime() {
        return processTime;
    }

    public void setProcessTime(LocalDateTime processTime) {
        this.processTime = processTime;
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

    public Integer getQueryFlag() {
        return queryFlag;
    }

    public void setQueryFlag(Integer queryFlag) {
        this.queryFlag = queryFlag;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }
}
