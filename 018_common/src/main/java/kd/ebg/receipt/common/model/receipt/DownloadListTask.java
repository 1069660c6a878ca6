/*
 * Holds one receipt download task, keyed by bank version, login, account, batch and transaction
 * date. It tracks how far the task has got through the stages listed on status, with counters for
 * receipts, matches, transaction details and uploads. It is a plain bean: every member is a field
 * or a getter/setter pair with no checks, so callers must keep the counters, flags and status
 * consistent themselves. On construction every counter starts at 0, the upload and detail flags
 * start at 1, and defectType starts at the code of ReceiptDefectTypeEnum.FINISH.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;

public class DownloadListTask {

    private long id;
    private String bankVersionId;//银行版本号
    private String bankLoginId;//银行登录账号
    private String accNo;
    private String batchNo;//批次号
    private LocalDate transDate;//交易日期
    /**
     * There is no initializer, so a new task reads null here, unlike the counters below.
     */
    private Integer status;//状态 1：下载回单，2：上传回单，3：下载流水，5：流水匹配回单，完成状态
    private LocalDateTime completeTime;//任务处理完成时间
    private String expmsg;//异常信息
    private LocalDateTime modifytime;
    private LocalDateTime createtime;
    /**
     * These Integer counters start at 0 only through their initializers. A setter can still store
     * null, and arithmetic such as getRedo() + 1 would then throw on unboxing.
     */
    private Integer redo = 0;//下载回单重做次数
    private Integer receiptNum = 0;//回单数量
    private Integer matchNum = 0;//回单匹配数量
    private Integer txDetailNum = 0;//流水数量
    private Integer uploadNum = 0;//回单上传数量
    /**
     * Both flags start at 1, whereas uploadFlag in DownloadListDetail starts at 0.
     */
    private Integer uploadFlag = 1;//回单上传标识
    private Integer detailFlag = 1;//流水下载标识
    private String customNo;
    /**
     * Primitive int, so it defaults to 0 and cannot be null.
     */
    private int todaysFlag;//今日回单标识

    private String creator;
    private String auditor;

    /**
     * Evaluated for each instance at construction, so a new task reports the FINISH code until
     * setDefectType changes it. Nothing here ties this field to status.
     */
    private String defectType = ReceiptDefectTypeEnum.FINISH.getCode();
    private String suggest;

    public Integer getDetailFlag() {
        return detailFlag;
    }

    public void setDetailFlag(Integer detailFlag) {
        this.detailFlag = detailFlag;
    }

    /**
     * Returns 0 for a task whose id was never set, because the field is a primitive long.
     */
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

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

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

    public Integer getRedo() {
        return redo;
    }

    public void setRedo(Integer redo) {
        this.redo = redo;
    }

    public Integer getReceiptNum() {
        return receiptNum;
    }

    public void setReceiptNum(Integer receiptNum) {
        this.receiptNum = receiptNum;
    }

    public Integer getTxDetailNum() {
        return txDetailNum;
    }

    public void setTxDetailNum(Integer txDetailNum) {
        this.txDetailNum = txDetailNum;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public int getTodaysFlag() {
        return todaysFlag;
    }

    public void setTodaysFlag(int todaysFlag) {
        this.todaysFlag = todaysFlag;
    }

    public String getDefectType() {
        return defectType;
    }

    public void setDefectType(String defectType) {
        this.defectType = defectType;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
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

    public Integer getMatchNum() {
        return matchNum;
    }

    public void setMatchNum(Integer matchNum) {
        this.matchNum = matchNum;
    }

    public Integer getUploadNum() {
        return uploadNum;
    }

    public void setUploadNum(Integer uploadNum) {
        this.uploadNum = uploadNum;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
