/*
 * Carries the data of one reconciliation detail: the account and transaction date, the parsed and
 * uploaded file names and paths, status and upload flags, redo count, error messages and the
 * feedback result. It is a plain bean with a getter and setter for each field and no logic of its
 * own. A new instance starts with status, uploadFlag and uploadRedo at 0 and feedResult at the
 * code of FeedReconciliationStatusEnum.UN_FEED, so callers only need to set what differs from that
 * starting point. refid links the record to its parent row by id and is a nullable Long, while id
 * is a primitive long that reads 0 until set.
 */
package kd.ebg.receipt.common.model.reconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.ebg.receipt.common.constant.balanceReconciliation.FeedReconciliationStatusEnum;

/**
 * 银行的数据集
 */
public class ReconciliationDetail {
    /**
     * 唯一主键ID
     */
    private long id;
    /**
     * 关联的主表ID
     */
    private Long refid;
    /**
     * 交易日期
     */
    private LocalDate transDate;
    /**
     * 解析完成时间
     */
    private LocalDateTime completeTime;
    /**
     * 状态
     */
    private Integer status = 0;
    /**
     * 版本ID
     */
    private String bankVersionId;
    /**
     * 登录ID
     */
    private String bankLoginId;
    /**
     * 解析出来的文件名
     */
    private String fileName;
    /**
     * 解析出来的文件路径
     */
    private String fileLink;
    /**
     * 账号
     */
    private String accNo;
    /**
     * 服务器文件路径
     */
    private String bankFilePath;
    /**
     * 上传的文件名
     */
    private String uploadFileName;
    /**
     * 上传的状态
     */
    private Integer uploadFlag = 0;
    /**
     * 第几次重做
     */
    private int uploadRedo;
    /**
     * 上传异常消息
     */
    private String uploadExpMsg;
    /**
     * 运行异常消息
     */
    private String expmsg;
    /**
     * 客户ID
     */
    private String customNo;
    /**
     * 修改时间
     */
    private LocalDateTime modifytime;
    /**
     * 创建时间
     */
    private LocalDateTime createtime;
    /**
     * 对账编码
     */
    private String reconciliationNo;
    /**
     * 对账协议编码
     */
    private String reconciliationProtocolNo;
    /**
     * 年月
     */
    private String yearMonth;
    /**
     * 对账结果
     */
    private String feedResult = FeedReconciliationStatusEnum.UN_FEED.getCode();

    /**
     * Returns 0 on a fresh instance because the primitive long can never be null, so this value
     * alone does not show whether an id was ever assigned.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Unlike getId, this may return null when no parent record has been linked.
     */
    public Long getRefid() {
        return refid;
    }

    public void setRefid(Long refid) {
        this.refid = refid;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public LocalDateTime getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(LocalDateTime completeTime) {
        this.completeTime = completeTime;
    }

    /**
     * Starts at 0 through the field initializer, but the setter accepts null, after which this
     * returns null and auto-unboxing by a caller would throw NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBankFilePath() {
        return bankFilePath;
    }

    public void setBankFilePath(String bankFilePath) {
        this.bankFilePath = bankFilePath;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    /**
     * Starts at 0 here, while ReconciliationInfo starts its own uploadFlag at 1, so the two beans
     * do not share a default for the same-named flag.
     */
    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    /**
     * Counts upload redo attempts; as a primitive int it reads 0 until set and is never null.
     */
    public int getUploadRedo() {
        return uploadRedo;
    }

    public void setUploadRedo(int uploadRedo) {
        this.uploadRedo = uploadRedo;
    }

    public String getUploadExpMsg() {
        return uploadExpMsg;
    }

    public void setUploadExpMsg(String uploadExpMsg) {
        this.uploadExpMsg = uploadExpMsg;
    }

    public String getExpmsg() {
        return expmsg;
    }

    public void setExpmsg(String expmsg) {
        this.expmsg = expmsg;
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

    public String getReconciliationNo() {
        return reconciliationNo;
    }

    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    public String getReconciliationProtocolNo() {
        return reconciliationProtocolNo;
    }

    public void setReconciliationProtocolNo(String reconciliationProtocolNo) {
        this.reconciliationProtocolNo = reconciliationProtocolNo;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    /**
     * A record whose result was never set still reports the UN_FEED code rather than null.
     */
    public String getFeedResult() {
        return feedResult;
    }

    /**
     * Accepts any string, including null or a code outside FeedReconciliationStatusEnum; nothing
     * here checks the value.
     */
    public void setFeedResult(String feedResult) {
        this.feedResult = feedResult;
    }
}
