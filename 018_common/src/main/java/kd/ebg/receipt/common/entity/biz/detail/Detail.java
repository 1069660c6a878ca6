/*
 * Carries one transaction detail record as a plain mutable bean: every field is a String, set and
 * read through matching accessors with no validation, conversion or defaulting. Amounts, balance
 * and dates are kept as unparsed text, so callers must format and parse them themselves. Because
 * the class is Serializable, instances can be written with Java object serialization.
 */
package kd.ebg.receipt.common.entity.biz.detail;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so one is computed from the class shape. Adding, removing or
 * retyping a field changes it, and instances serialized earlier will no longer read back.
 */
public class Detail implements Serializable {

    /**
     * Nothing in this class generates or checks this identifier; it stays null until setId is
     * called.
     */
    private String id;

    private String accNo;//账号

    private String accName;//开户名

    private String bankName;//银行

    private String currency;//币种

    private String oppAccNo;

    private String oppAccName;

    private String oppBankName;

    /**
     * Debit and credit amounts are separate text fields; nothing here checks that only one is set
     * or that either parses as a number.
     */
    private String debitAmount;

    private String creditAmount;

    /**
     * Balance is text too, with no link kept to the amounts above.
     */
    private String balance;

    private String detailDateTime;//交易时间

    private String explanation;//摘要

    private String transType;//业务类型

    private String flowSerialNo;//流水号

    /**
     * The accessors getSortID and setSortID give the bean property name "sortID".
     */
    private String sortID;

    /**
     * Stored separately from detailDateTime; the class does not keep the two consistent.
     */
    private String transDate;

    private String requestSerialNo;//我方流水号

    /**
     * Name-based mapping sees this property as "responseSerailNo", matching the accessor names
     * exactly.
     */
    private String responseSerailNo;//银行流水号

    private String bizRefNo;//参考编号

    /**
     * Because its first two letters are uppercase, JavaBeans introspection names this property
     * "KDRetFlag" from getKDRetFlag, not "kDRetFlag", which matters to any bean-based mapping.
     */
    private String KDRetFlag;//区分码

    private String agentAccNo;//实际收付款人账号

    private String agentAccName;//实际收付款人名称

    private String agentAccBankName;//实际收付款人银行行名

    private String busType;//业务大类

    private String batchNo;//指令批次号

    private String receiptNo;//回单编号

    private String billNo;//原单号

    private String payBankDetailSeqID;//票据或交易流水号（票据类型）

    private String transferCharge;//手续费

    /**
     * Free-form text, with no structure enforced here.
     */
    private String extData;

    /**
     * Declared last but exposed through getVouhNo and setVouhNo like every other field.
     */
    private String vouhNo;//回单类型


    /**
     * All accessors below are plain field reads and writes; setters accept null and store the
     * given reference unchanged.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDetailDateTime() {
        return detailDateTime;
    }

    public void setDetailDateTime(String detailDateTime) {
        this.detailDateTime = detailDateTime;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getFlowSerialNo() {
        return flowSerialNo;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    public String getSortID() {
        return sortID;
    }

    public void setSortID(String sortID) {
        this.sortID = sortID;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getRequestSerialNo() {
        return requestSerialNo;
    }

    public void setRequestSerialNo(String requestSerialNo) {
        this.requestSerialNo = requestSerialNo;
    }

    /**
     * The getter keeps the same spelling as the field, so renaming either one breaks the
     * bean-property pairing.
     */
    public String getResponseSerailNo() {
        return responseSerailNo;
    }

    public void setResponseSerailNo(String responseSerailNo) {
        this.responseSerailNo = responseSerailNo;
    }

    public String getBizRefNo() {
        return bizRefNo;
    }

    public void setBizRefNo(String bizRefNo) {
        this.bizRefNo = bizRefNo;
    }

    public String getKDRetFlag() {
        return KDRetFlag;
    }

    /**
     * The parameter shares the field's capitalized name, so this.KDRetFlag is needed to assign the
     * field rather than the parameter to itself.
     */
    public void setKDRetFlag(String KDRetFlag) {
        this.KDRetFlag = KDRetFlag;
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

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * The bean property name here is "payBankDetailSeqID", with the trailing ID in capitals.
     */
    public String getPayBankDetailSeqID() {
        return payBankDetailSeqID;
    }

    public void setPayBankDetailSeqID(String payBankDetailSeqID) {
        this.payBankDetailSeqID = payBankDetailSeqID;
    }

    public String getTransferCharge() {
        return transferCharge;
    }

    public void setTransferCharge(String transferCharge) {
        this.transferCharge = transferCharge;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getVouhNo() {
        return vouhNo;
    }

    public void setVouhNo(String vouhNo) {
        this.vouhNo = vouhNo;
    }
}
