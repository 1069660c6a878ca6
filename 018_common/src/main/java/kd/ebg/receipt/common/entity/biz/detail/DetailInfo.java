/*
 * Holds a detail entry with typed values: amounts and balance as BigDecimal and the sequence
 * number as an int, unlike the all-text Detail bean. Accessors read and write fields directly with
 * no checks.
 */
package kd.ebg.receipt.common.entity.biz.detail;

import java.math.BigDecimal;

public class DetailInfo {

    private String receiptNo;//回单编号

    private String accNo;//我方账号

    private String oppAccNo;//对方账号

    /**
     * Amount fields default to null, not zero, so callers must null-check before arithmetic such
     * as debitAmount.add(creditAmount).
     */
    private BigDecimal debitAmount;//借方发生额

    private BigDecimal creditAmount;//贷方发生额

    private BigDecimal balance;//余额

    /**
     * As a primitive int this defaults to 0, so an unset serialNo cannot be told apart from an
     * explicit 0.
     */
    private int serialNo;//序号

    private String explanation;//摘要

    private String useCn;//用途

    private String reservedSysFiled;//保留系统字段


    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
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

    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Stores the given BigDecimal reference; since BigDecimal is immutable, sharing it cannot let
     * callers change the stored value.
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public int getSerialNo() {
        return serialNo;
    }

    /**
     * Accepts any int, negatives included; no range is enforced.
     */
    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public String getReservedSysFiled() {
        return reservedSysFiled;
    }

    public void setReservedSysFiled(String reservedSysFiled) {
        this.reservedSysFiled = reservedSysFiled;
    }
}
