/*
 * Holds one bank transaction detail line as a mutable bean. It records the owning customer, bank
 * version and login, an implementation class name, insert and update times, amounts and balances,
 * the transaction date and time, own, counterparty and agent account data, reference numbers and a
 * raw JSON copy. It extends ExtentableModel, so each detail also carries the four reserved columns
 * and the business and system extension strings, and setSys and getSys can store keyed values as
 * JSON. Apart from the use-text and history accessors, every member is a plain getter or setter
 * with no checks or conversion.
 */
package kd.ebg.receipt.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class DetailInfo extends ExtentableModel {
    private String id;

    private String customID;

    private String bankVersionID;

    private String bankLoginID;

    /**
     * A class name stored as text; this bean never loads or checks it.
     */
    private String implClassName;

    /**
     * The insert and update times are set by callers; nothing here stamps them automatically.
     */
    private LocalDateTime insertTime;

    private LocalDateTime updateTime;

    /**
     * Debit and credit amounts are kept in separate fields, and nothing here enforces that only
     * one of them is set or that either is non-negative.
     */
    private BigDecimal debitAmount;

    private BigDecimal creditAmount;

    private String currency;

    /**
     * The date and the full timestamp are stored separately, and no code here keeps them
     * consistent with each other.
     */
    private LocalDate transDate;

    /**
     * A wrapper type, so an unset serial number is null rather than 0.
     */
    private Integer serialNo;

    /**
     * Boolean wrapper, so it has three states: true, false or null when never set.
     */
    private Boolean isHistory;

    private String explanation;

    private LocalDateTime transTime;

    private String transType;

    private String useCN;

    /**
     * BigDecimal keeps exact decimal values, so balances and amounts compare and add without
     * binary rounding; the scale is whatever the setter received.
     */
    private BigDecimal balance;

    private String accNo;

    private String accName;

    private String bankName;

    private String oppAccNo;

    private String oppAccName;

    private String oppBankName;

    private String accType;

    private String sortID;

    private String bizRefNo;

    private String kdFlag;

    private String agentAccNo;

    private String agentAccName;

    private String agentAccBankName;

    private String busType;

    private String receiptNo;

    private String vouhNo;

    /**
     * Held apart from balance; no relation between the two is checked here.
     */
    private BigDecimal availableBalance;

    private String uniqueSeq;

    private String payBankDetailSeqID; // 收付银行明细

    /**
     * The fee is kept in its own field and is not added to or subtracted from the debit or credit
     * amount here.
     */
    private BigDecimal transferCharge; //手续费

    /**
     * Set and read on its own; this class does not tie it to the json field.
     */
    private String jsonId;

    /**
     * Raw JSON text stored next to the parsed fields; it is neither parsed nor compared with them
     * here.
     */
    private String json; //json数据

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public Integer getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(Integer serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * The field is named isHistory, but the accessors are getHistory and setHistory, so bean-based
     * tools see the property as history.
     */
    public Boolean getHistory() {
        return isHistory;
    }

    public void setHistory(Boolean history) {
        isHistory = history;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public LocalDateTime getTransTime() {
        return transTime;
    }

    public void setTransTime(LocalDateTime transTime) {
        this.transTime = transTime;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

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

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getSortID() {
        return sortID;
    }

    public void setSortID(String sortID) {
        this.sortID = sortID;
    }

    public String getBizRefNo() {
        return bizRefNo;
    }

    public void setBizRefNo(String bizRefNo) {
        this.bizRefNo = bizRefNo;
    }

    public String getKdFlag() {
        return kdFlag;
    }

    public void setKdFlag(String kdFlag) {
        this.kdFlag = kdFlag;
    }

    public String getAgentAccNo() {
        return agentAccNo;
    }

    public void setAgentAccNo(String agentAccNo) {
        this.agentAccNo = agentAccNo;
    }

    public String getAgentAccName() {
        return agentAccName;
    }

    public void setAgentAccName(String agentAccName) {
        this.agentAccName = agentAccName;
    }

    public String getAgentAccBankName() {
        return agentAccBankName;
    }

    public void setAgentAccBankName(String agentAccBankName) {
        this.agentAccBankName = agentAccBankName;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getVouhNo() {
        return vouhNo;
    }

    public void setVouhNo(String vouhNo) {
        this.vouhNo = vouhNo;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        this.uniqueSeq = uniqueSeq;
    }

    public String getPayBankDetailSeqID() {
        return payBankDetailSeqID;
    }

    public void setPayBankDetailSeqID(String payBankDetailSeqID) {
        this.payBankDetailSeqID = payBankDetailSeqID;
    }

    public BigDecimal getTransferCharge() {
        return transferCharge;
    }

    public void setTransferCharge(BigDecimal transferCharge) {
        this.transferCharge = transferCharge;
    }

    @JsonIgnore
    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    @JsonIgnore
    public String getUseCN() {
        return this.useCN;
    }

    /**
     * A second spelling of the same property that writes the same useCN field, so whichever setter
     * runs last wins; getUseCN and getUseCn always return the same value.
     */
    @JsonIgnore
    public void setUseCn(String useCN) {
        this.useCN = useCN;
    }

    @JsonIgnore
    public String getUseCn() {
        return this.useCN;
    }

    public String getJsonId() {
        return jsonId;
    }

    public void setJsonId(String jsonId) {
        this.jsonId = jsonId;
    }
}
