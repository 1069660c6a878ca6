/*
 * Result of a balance reconciliation. It pairs a platform status code and message with the bank's
 * execution result code and message, plus the reconciliation number and year-month the result
 * refers to. The success and fail factories differ only in the status pair, which they take from
 * the SUCCESS or FAIL entry of BalanceReconciliationRespState as its English and Chinese names.
 * Both factories copy the bank status fields from the arguments as given and leave account and
 * ebException null. Those two can be filled only through the public setters or the package-private
 * Builder methods.
 */
package kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation;

import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.receipt.common.constant.balanceReconciliation.BalanceReconciliationRespState;

public class BalanceReconciliationResponseEB extends EBBankResponse{

    /**
     * Optional structured error detail. Neither factory sets it, so it stays null unless a caller
     * sets it afterward or builds the response through the Builder within this package.
     */
    private EBException ebException;

    private String reconciliationNo;
    /**
     * Not set by either factory. It is filled only through setAccount or the package-private
     * builder method.
     */
    private String account;

    //指定日期
    private String reconciliationYearMonth;
    //易联状态编号
    private String ebStatus;
    //易联状态信息
    private String ebStatusMsg;
    //执行结果代码
    private String bankStatus;
    //执行结果信息
    private String bankStatusMsg;

    /**
     * 报文信息(易联标准){@linkplain EBException}
     *
     * @return
     */
    public EBException getEbException() {
        return ebException;
    }

    /**
     * 易联标准
     *
     * @param ebException
     */
    public void setEbException(EBException ebException) {
        this.ebException = ebException;
    }

    /**
     * 对账单号
     * @return
     */
    public String getReconciliationNo() {
        return reconciliationNo;
    }

    /**
     * 对账单号
     * @param reconciliationNo
     */
    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    /**
     * 账号
     * @return
     */
    public String getAccount() {
        return account;
    }

    /**
     * 账号
     * @param account
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * 年月
     * @return
     */
    public String getReconciliationYearMonth() {
        return reconciliationYearMonth;
    }

    /**
     * 年月
     * @param reconciliationYearMonth
     */
    public void setReconciliationYearMonth(String reconciliationYearMonth) {
        this.reconciliationYearMonth = reconciliationYearMonth;
    }

    /**
     * 易联状态编号
     * @return
     */
    public String getEbStatus() {
        // When the response comes from success or fail, this holds the English name of the
        // matching BalanceReconciliationRespState entry, and ebStatusMsg holds the Chinese name of
        // that same entry.
        return ebStatus;
    }

    /**
     * 易联状态编号
     * @param ebStatus
     */
    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    /**
     * 易联状态信息
     * @return
     */
    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    /**
     * 易联状态信息
     * @param ebStatusMsg
     */
    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    /**
     * 执行结果代码
     * @return
     */
    public String getBankStatus() {
        return bankStatus;
    }

    /**
     * 执行结果代码
     * @param bankStatus
     */
    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    /**
     * 执行结果信息
     * @return
     */
    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    /**
     * 执行结果信息
     * @param bankStatusMsg
     */
    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }

    /**
     * Builds a response marked successful at the platform level. The bank status pair is passed
     * through unchanged, so a bank-side code can be recorded alongside a SUCCESS state. account
     * and ebException come back null.
     */
    public static BalanceReconciliationResponseEB success(String reconciliationNo, String reconciliationYearMonth,
                                                          String bankStatus, String bankStatusMsg){
        BalanceReconciliationResponseEB bankReceiptResponseEB = BalanceReconciliationResponseEB.builder()
                .ebStatus(BalanceReconciliationRespState.SUCCESS.getEnName())
                .ebStatusMsg(BalanceReconciliationRespState.SUCCESS.getCnName())
                .bankStatus(bankStatus)
                .bankStatusMsg(bankStatusMsg)
                .reconciliationNo(reconciliationNo)
                .reconciliationYearMonth(reconciliationYearMonth)
                .build();
        return bankReceiptResponseEB;
    }

    /**
     * Mirror of success that uses the FAIL entry, with the same argument order: reconciliationNo
     * first and bankStatusMsg last. All four parameters are Strings, so the compiler does not
     * catch swapped arguments.
     */
    public static BalanceReconciliationResponseEB fail(String reconciliationNo, String reconciliationYearMonth,
                                                       String bankStatus, String bankStatusMsg){
        BalanceReconciliationResponseEB bankReceiptResponseEB = BalanceReconciliationResponseEB.builder()
                .ebStatus(BalanceReconciliationRespState.FAIL.getEnName())
                .ebStatusMsg(BalanceReconciliationRespState.FAIL.getCnName())
                .bankStatus(bankStatus)
                .bankStatusMsg(bankStatusMsg)
                .reconciliationNo(reconciliationNo)
                .reconciliationYearMonth(reconciliationYearMonth)
                .build();
        return bankReceiptResponseEB;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Its setters are package-private. Outside this package, the only usable call on a builder
     * from builder() is build(), which yields a response with every field null.
     */
    public static class Builder {

        EBException ebException;

        String reconciliationNo;

        String account;

        String reconciliationYearMonth;

        String ebStatus;

        String ebStatusMsg;

        String bankStatus;

        String bankStatusMsg;

        Builder ebException(EBException ebException) {
            this.ebException = ebException;
            return this;
        }

        Builder account(String account) {
            this.account = account;
            return this;
        }

        Builder reconciliationNo(String reconciliationNo) {
            this.reconciliationNo = reconciliationNo;
            return this;
        }

        Builder reconciliationYearMonth(String reconciliationYearMonth) {
            this.reconciliationYearMonth = reconciliationYearMonth;
            return this;
        }

        Builder ebStatus(String ebStatus) {
            this.ebStatus = ebStatus;
            return this;
        }

        Builder ebStatusMsg(String ebStatusMsg) {
            this.ebStatusMsg = ebStatusMsg;
            return this;
        }

        Builder bankStatus(String bankStatus) {
            this.bankStatus = bankStatus;
            return this;
        }

        Builder bankStatusMsg(String bankStatusMsg) {
            this.bankStatusMsg = bankStatusMsg;
            return this;
        }

        /**
         * Copies all eight collected fields, and unset ones arrive as null. Each call creates a
         * new instance, so one builder can produce several independent responses.
         */
        public BalanceReconciliationResponseEB build() {
            BalanceReconciliationResponseEB responseEB = new BalanceReconciliationResponseEB();
            responseEB.setEbException(ebException);
            responseEB.setAccount(account);
            responseEB.setBankStatusMsg(bankStatusMsg);
            responseEB.setBankStatus(bankStatus);
            responseEB.setEbStatus(ebStatus);
            responseEB.setEbStatusMsg(ebStatusMsg);
            responseEB.setReconciliationNo(reconciliationNo);
            responseEB.setReconciliationYearMonth(reconciliationYearMonth);
            return responseEB;
        }
    }
}
