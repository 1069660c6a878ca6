/*
 * Carries one reconciliation log entry for a bank version, login, account and transaction date,
 * with its run status, completion time, error message, redo count, upload flag and the counts of
 * copies uploaded and reconciled, as a plain getter and setter bean with no logic.
 */
package kd.ebg.receipt.common.model.reconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 平台需要补录的日志
 */
public class ReconciliationInfo {
    /**
     * 唯一 ID
     */
    private long id;
    /**
     * 版本
     */
    private String bankVersionId;
    /**
     * 登录
     */
    private String bankLoginId;
    /**
     * 账号
     */
    private String accNo;
    /**
     * 交易日期
     */
    private LocalDate transDate;
    /**
     * 状态
     */
    private Integer status;
    /**
     * 完成时间
     */
    private LocalDateTime completeTime;
    /**
     * 异常消息
     */
    private String expmsg;
    /**
     * 修改时间
     */
    private LocalDateTime modifytime;
    /**
     * 创建时间
     */
    private LocalDateTime createtime;
    /**
     * 重做
     */
    private Integer redo = 0;
    /**
     * 上传的状态
     */
    private Integer uploadFlag = 1;
    /**
     * 客户 ID
     */
    private String customNo;
    /**
     * 总上传份数
     */
    private int uploadNum;
    /**
     * 上传成功份数
     */
    private int reconciliationNum;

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

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    /**
     * status has no initializer, so this returns null on a new instance, unlike
     * ReconciliationDetail, whose status starts at 0.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public LocalDateTime getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(LocalDateTime completeTime) {
        this.completeTime = completeTime;
    }

    public String getExpmsg() {
        return expmsg;
    }

    public void setExpmsg(String expmsg) {
        this.expmsg = expmsg;
    }

    /**
     * Starts at 0 through the field initializer; after a caller sets null this returns null, and
     * unboxing it would throw NullPointerException.
     */
    public Integer getRedo() {
        return redo;
    }

    public void setRedo(Integer redo) {
        this.redo = redo;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    /**
     * Starts at 1 here, not 0 as in ReconciliationDetail, so a new log entry already carries
     * upload flag 1.
     */
    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    /**
     * Total number of copies uploaded, read alongside getReconciliationNum for the successful
     * ones; both are primitive ints that read 0 until set, and nothing here keeps the successful
     * count at or below the total.
     */
    public int getUploadNum() {
        return uploadNum;
    }

    public void setUploadNum(int uploadNum) {
        this.uploadNum = uploadNum;
    }

    public int getReconciliationNum() {
        return reconciliationNum;
    }

    public void setReconciliationNum(int reconciliationNum) {
        this.reconciliationNum = reconciliationNum;
    }
}
