/*
 * Request data for a balance reconciliation: account, account type, reconciliation year-month and
 * end time, bank code, balance, difference, currency, sequence number, status, adjustment causes
 * and an extension field. Every value, including the balance and difference amounts, is held as a
 * String. No parsing, formatting or validation happens here, so callers control the text format.
 * The account number accessors override those inherited from ReceiptRequest.
 */
package kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;

public class BalanceReconciliationRequestEB extends ReceiptRequest{

    /**
     * The overridden getAccNo and setAccNo below read and write this field. Calls made through a
     * ReceiptRequest reference therefore reach this value by dynamic dispatch.
     */
    private String accNo;
    private String acntDrct;
    private String reconciliationYearMonth;
    private String bankCode;
    /**
     * The amount is kept as text, so any arithmetic or comparison with differenceBalance needs a
     * conversion, such as to BigDecimal, by the caller. Null or empty strings are stored as given.
     */
    private String balance;
    /**
     * Stored independently of reconciliationYearMonth. Nothing here checks that the two values are
     * consistent.
     */
    private String reconciliationYearMonthEnd;
    private String currency;
    private String differenceBalance;
    private String reconciliationNo;
    private String desc;
    private String balanceStatus;
    /**
     * adjustCause and adjustCauseCn carry the same doc text below, but they are separate fields
     * that are set and read independently.
     */
    private String adjustCause;
    private String adjustCauseCn;
    /**
     * Free-form extension text that this class stores without interpreting its content.
     */
    private String extData;

    /**
     * 账号
     * @return
     */
    @Override
    public String getAccNo() {
        return accNo;
    }

    /**
     * 账号
     * @param accNo
     */
    @Override
    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    /**
     * 账号类型
     * @return
     */
    public String getAcntDrct() {
        return acntDrct;
    }

    /**
     * 账号类型
     * @param acntDrct
     */
    public void setAcntDrct(String acntDrct) {
        this.acntDrct = acntDrct;
    }

    /**
     * 对账年月
     * @return
     */
    public String getReconciliationYearMonth() {
        return reconciliationYearMonth;
    }

    /**
     * 对账年月
     * @param reconciliationYearMonth
     */
    public void setReconciliationYearMonth(String reconciliationYearMonth) {
        this.reconciliationYearMonth = reconciliationYearMonth;
    }

    /**
     * 银行编号
     * @return
     */
    public String getBankCode() {
        return bankCode;
    }

    /**
     * 银行编号
     * @param bankCode
     */
    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    /**
     * 余额
     * @return
     */
    public String getBalance() {
        return balance;
    }

    /**
     * 余额
     * @param balance
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * 截止时间
     * @return
     */
    public String getReconciliationYearMonthEnd() {
        return reconciliationYearMonthEnd;
    }

    /**
     * 截止时间
     * @param reconciliationYearMonthEnd
     */
    public void setReconciliationYearMonthEnd(String reconciliationYearMonthEnd) {
        this.reconciliationYearMonthEnd = reconciliationYearMonthEnd;
    }

    /**
     * 币种
     * @return
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * 币种
     * @param currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 差额
     * @return
     */
    public String getDifferenceBalance() {
        return differenceBalance;
    }

    /**
     * 差额
     * @param differenceBalance
     */
    public void setDifferenceBalance(String differenceBalance) {
        this.differenceBalance = differenceBalance;
    }

    /**
     * 序号
     * @return
     */
    public String getReconciliationNo() {
        return reconciliationNo;
    }

    /**
     * 序号
     * @param reconciliationNo
     */
    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    /**
     * 说明, 余额不平原因
     * @return
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 说明, 余额不平原因
     * @param desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 余额状态
     * @return
     */
    public String getBalanceStatus() {
        return balanceStatus;
    }

    /**
     * 余额状态
     * @param balanceStatus
     */
    public void setBalanceStatus(String balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    /**
     * 调整原因
     * @return
     */
    public String getAdjustCause() {
        return adjustCause;
    }

    /**
     * 调整原因
     * @param adjustCause
     */
    public void setAdjustCause(String adjustCause) {
        this.adjustCause = adjustCause;
    }

    /**
     * 调整原因
     * @return
     */
    public String getAdjustCauseCn() {
        return adjustCauseCn;
    }

    /**
     * 调整原因
     * @param adjustCauseCn
     */
    public void setAdjustCauseCn(String adjustCauseCn) {
        this.adjustCauseCn = adjustCauseCn;
    }

    /**
     * 扩展字段
     * @return
     */
    public String getExtData() {
        return extData;
    }

    /**
     * 扩展字段
     * @param extData
     */
    public void setExtData(String extData) {
        this.extData = extData;
    }
}
