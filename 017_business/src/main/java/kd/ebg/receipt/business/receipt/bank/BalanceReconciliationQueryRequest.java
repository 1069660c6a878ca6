/*
 * Holds the inputs of a balance reconciliation query on top of what ReceiptRequest carries: a
 * reconciliation protocol number and a bank code, both plain mutable strings with no validation or
 * defaults.
 */
package kd.ebg.receipt.business.receipt.bank;

public class BalanceReconciliationQueryRequest extends ReceiptRequest {
    private String reconciliationProtocolNo; // 对账协议号
    private String bankCode;

    public String getReconciliationProtocolNo() {
        return reconciliationProtocolNo;
    }

    public void setReconciliationProtocolNo(String reconciliationProtocolNo) {
        this.reconciliationProtocolNo = reconciliationProtocolNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
