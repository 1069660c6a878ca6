/*
 * A mutable request carrying the parameters for one receipt handling run: handle type, account,
 * bank version, bank login, customer id, trade date as a string, batch sequence id and task id.
 * Apart from plain accessors, its only logic is isToday, which checks the stored date against the
 * current date.
 */
package kd.ebg.receipt.business.receipt.entity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ReceiptHandlerRequest {
    /**
     * handle 类型
     */
    private String type;
    /**
     * 账号/银行账号
     */
    private String accNo;
    /**
     * 银行版本
     */
    private String bankVersion;
    /**
     * 银行登陆账号
     */
    private String bankLoginId;
    /**
     * 客户编号
     */
    private String customId;
    /**
     * 日期
     */
    private String transDate;
    /**
     * 批次流水号
     */
    private String batchSeqId;

    /**
     * A primitive, so it reads 0 until setTaskId is called.
     */
    private long taskId;

    /**
     * transDate must match yyyyMMdd (four-digit year, two-digit month, two-digit day); any other
     * non-null text makes LocalDate.parse throw DateTimeParseException. If transDate is null, the
     * method writes today's date in that pattern into the field and returns true, so after the
     * first call getTransDate is never null. The comparison uses LocalDate.now(), meaning the
     * system clock in the default time zone.
     */
    public boolean isToday() {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd");
        if (transDate != null) {
            LocalDate date = LocalDate.parse(transDate, dtf);
            return LocalDate.now().isEqual(date);
        } else {
            transDate = LocalDate.now().format(dtf);
            return true;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
