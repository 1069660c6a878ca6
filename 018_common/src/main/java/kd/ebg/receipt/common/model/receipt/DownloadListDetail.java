/*
 * Holds one downloaded receipt record: its bank and account keys, file names and paths, review,
 * match and upload status, retry counts and error text, and the counterparty and amount fields
 * shown on the receipt. Nearly every member is a plain getter/setter pair with no checks. The
 * exception is setOfdJson, which stores the raw JSON text and then copies seven known keys from it
 * into the matching amount, currency, purpose and counterparty fields. Because of that copy, the
 * order of setter calls matters. A field set after setOfdJson keeps its own value, but one set
 * before it is overwritten whenever the JSON holds that key.
 */
package kd.ebg.receipt.common.model.receipt;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.ebg.receipt.common.constant.MatchDefectStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class DownloadListDetail {

    /**
     * Per-instance logger; setOfdJson uses it to record a JSON parse failure instead of throwing
     * it.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(DownloadListDetail.class);

    /**
     * Primitive long, so an unset id reads as 0, whereas refid stays null until it is set.
     */
    private long id;
    private Long refid;
    private LocalDate transDate;//交易日期
    private LocalDateTime completeTime;//任务处理完成时间
    /**
     * The initializer gives each new instance 0, but as an Integer it can later be set to null
     * through setStatus, so readers cannot assume a value is present.
     */
    private Integer status = 0;//状态 状态0：待审核 1:审核通过 2:审核不通过（重做） 3:审核驳回（删除）
    private String bankVersionId;//银行版本号
    private String bankLoginId;//银行登录账号
    private String fileName;
    private String fileLink;
    private String accNo;
    private String bankFilePath;
    private String uploadFileName;
    private String detailNo;//回单号
    /**
     * Starts at 0 for each new instance, as uploadFlag does; both are Integers and can later be
     * set to null.
     */
    private Integer matchFlag = 0;//匹配标识
    private String detailId;

    private String md5;
    private String queryFlag;

    private Integer uploadFlag = 0;

    /**
     * Primitive int, so the count starts at 0 and can never be null.
     */
    private int uploadRedo;//上传重做次数
    private String uploadExpMsg;//上传异常信息
    private String expmsg;//下载异常信息
    private String customNo;

    /**
     * Not among the keys setOfdJson copies, so it changes only through setBankName.
     */
    private String bankName;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    /**
     * Filled by setOfdJson from the JSON key useCN; the key must match with exactly this case.
     */
    private String useCN;

    private String currency;
    /**
     * Kept as text, not as a number; setOfdJson copies the debitAmount value here as given, with
     * no parsing or formatting.
     */
    private String debitAmount;
    private String creditAmount;
    /**
     * Raw JSON text as last passed to setOfdJson; it is stored even when it cannot be parsed, so
     * it may disagree with the fields derived from it.
     */
    private String ofdJson;

    //ofd 数据匹配校验
    private String match_is_defect = MatchDefectStatusEnum.NO.getCode();
    private String match_defect_desc; //校验原因

    private LocalDateTime modifytime;
    private LocalDateTime createtime;
    /**
     * Unlike ofdJson, setting this field fills no other field.
     */
    private String receiptJson;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getDetailNo() {
        return detailNo;
    }

    public void setDetailNo(String detailNo) {
        this.detailNo = detailNo;
    }

    public Integer getMatchFlag() {
        return matchFlag;
    }

    public void setMatchFlag(Integer matchFlag) {
        this.matchFlag = matchFlag;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getQueryFlag() {
        return queryFlag;
    }

    public void setQueryFlag(String queryFlag) {
        this.queryFlag = queryFlag;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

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

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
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

    public String getOfdJson() {
        return ofdJson;
    }

    /**
     * Stores the string first. For a value that passes the emptiness check, it then parses the
     * string as a JSON object and copies creditAmount, debitAmount, useCN, currency, oppAccName,
     * oppAccNo and oppBankName into their fields; any key that is absent leaves its field
     * untouched.
     */
    public void setOfdJson(String ofdJson) {
        this.ofdJson = ofdJson;
        // When EBGStringUtils.isNotEmpty rejects the value, only ofdJson changes and the seven
        // derived fields keep their earlier values.
        if (EBGStringUtils.isNotEmpty(ofdJson)) {
            try {
                // fastjson's parseObject throws on text that is not a JSON object, and control
                // goes to the catch below before any field is copied.
                JSONObject jsonObject = JSONObject.parseObject(ofdJson);
                // containsKey tests the key, not the value. {"creditAmount":null} counts as
                // present, so getString yields null and clears creditAmount. getString also turns
                // a non-string value into its text, so {"creditAmount":100} stores "100".
                if (jsonObject.containsKey("creditAmount")) this.setCreditAmount(jsonObject.getString("creditAmount"));
                if (jsonObject.containsKey("debitAmount")) this.setDebitAmount(jsonObject.getString("debitAmount"));
                if (jsonObject.containsKey("useCN")) this.setUseCN(jsonObject.getString("useCN"));
                if (jsonObject.containsKey("currency")) this.setCurrency(jsonObject.getString("currency"));
                if (jsonObject.containsKey("oppAccName")) this.setOppAccName(jsonObject.getString("oppAccName"));
                if (jsonObject.containsKey("oppAccNo")) this.setOppAccNo(jsonObject.getString("oppAccNo"));
                if (jsonObject.containsKey("oppBankName")) this.setOppBankName(jsonObject.getString("oppBankName"));
            } catch (Exception e) {
                // Only the message is logged and the exception is swallowed, so the caller sees no
                // failure; ofdJson keeps the bad text and the seven fields keep their earlier
                // values.
                logger.error("json转换异常：{}", e.getMessage());
            }

        }
    }

    public String getReceiptJson() {
        return receiptJson;
    }

    public void setReceiptJson(String receiptJson) {
        this.receiptJson = receiptJson;
    }

    /**
     * Returns the code of MatchDefectStatusEnum.NO for any instance on which setMatch_is_defect
     * was never called.
     */
    public String getMatch_is_defect() {
        return match_is_defect;
    }

    public void setMatch_is_defect(String match_is_defect) {
        this.match_is_defect = match_is_defect;
    }

    public String getMatch_defect_desc() {
        return match_defect_desc;
    }

    public void setMatch_defect_desc(String match_defect_desc) {
        this.match_defect_desc = match_defect_desc;
    }
}
