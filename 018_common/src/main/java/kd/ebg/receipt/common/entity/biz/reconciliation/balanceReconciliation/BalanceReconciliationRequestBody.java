/*
 * Holds the fields of one balance reconciliation submission as plain strings, including the
 * amounts and the year-month, with no parsing or checking. Any format rules are left to the code
 * that fills or reads it. Each getter and setter stores or returns the reference unchanged,
 * nothing is derived, and fields that are never set stay null.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation;

import java.io.Serializable;

/**
 * 余额对账请求内容体
 */
public class BalanceReconciliationRequestBody implements Serializable {

    private String accNo;//账号
    private String acntDrct;//账户方向
    private String reconciliationYearMonth;//对账年月
    private String bankCode;//金融机构编码
    /**
     * The balance here and the adjusted balance below are both text, so no rounding or numeric
     * parsing happens in this class, and comparing them as strings would not compare their
     * amounts.
     */
    private String balance;//账户余额
    private String currency;//币种
    private String differenceBalance;//调节后余额
    private String reconciliationNo;//对账单号
    private String desc;//描述
    private String balanceStatus;//余额状态
    /**
     * The cause and its Chinese text are separate fields, and setting one never updates the other,
     * so a caller that changes one must set both.
     */
    private String adjustCause;//余额差异调节原因
    private String adjustCauseCn;//余额差异调节原因中文
    /**
     * Extra data kept as one unparsed string; this class imposes no structure on it.
     */
    private String extData;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAcntDrct() {
        return acntDrct;
    }

    public void setAcntDrct(String acntDrct) {
        this.acntDrct = acntDrct;
    }

    public String getReconciliationYearMonth() {
        return reconciliationYearMonth;
    }

    public void setReconciliationYearMonth(String reconciliationYearMonth) {
        this.reconciliationYearMonth = reconciliationYearMonth;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDifferenceBalance() {
        return differenceBalance;
    }

    public void setDifferenceBalance(String differenceBalance) {
        this.differenceBalance = differenceBalance;
    }

    public String getReconciliationNo() {
        return reconciliationNo;
    }

    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBalanceStatus() {
        return balanceStatus;
    }

    public void setBalanceStatus(String balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    public String getAdjustCause() {
        return adjustCause;
    }

    public void setAdjustCause(String adjustCause) {
        this.adjustCause = adjustCause;
    }

    public String getAdjustCauseCn() {
        return adjustCauseCn;
    }

    public void setAdjustCauseCn(String adjustCauseCn) {
        this.adjustCauseCn = adjustCauseCn;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
