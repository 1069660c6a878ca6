/*
 * Holds the reply to one balance reconciliation as plain strings that identify the statement,
 * account and year-month, plus two separate status pairs. Every accessor stores or returns the
 * value unchanged, and unset fields read as null.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation;

import java.io.Serializable;

/**
 * 余额对账回执
 */
public class BalanceReconciliationResponseBody implements Serializable {

    private String reconciliationNo;//对账单号

    /**
     * Named account here, while the request body names the same kind of value accNo, so copying
     * between the two must map the names by hand.
     */
    private String account;//账号

    private String reconciliationYearMonth;//对账年月

    /**
     * The platform-side status and the bank-side status are stored independently, each with its
     * own message, and nothing in this class keeps them consistent.
     */
    private String ebStatus;//单据状态
    private String ebStatusMsg;//单据状态描述

    private String bankStatus;//银行状态
    private String bankStatusMsg;// 银行状态描述

    public String getReconciliationNo() {
        return reconciliationNo;
    }

    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getReconciliationYearMonth() {
        return reconciliationYearMonth;
    }

    public void setReconciliationYearMonth(String reconciliationYearMonth) {
        this.reconciliationYearMonth = reconciliationYearMonth;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }
}
