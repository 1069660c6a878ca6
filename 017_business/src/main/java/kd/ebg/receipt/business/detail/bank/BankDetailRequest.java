/*
 * A transaction detail query request. The account and the bank currency come from the inherited
 * request header, and the query dates are fields of the request.
 */
package kd.ebg.receipt.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 交易明细查询请求：账号与币种取自请求头，另有查询的起止日期
 */
public class BankDetailRequest extends BankRequest {
    private LocalDate startDate;
    private LocalDate endDate;

    /**
     * Returns null when no header is set, not an exception; callers that read the account number
     * need the header set.
     */
    public BankAcnt getAcnt() {
        BankHeader header = getHeader();
        return header == null ? null : header.getAcnt();
    }

    /**
     * Taken from the header, not from the account object, and null when there is no header.
     */
    public String getBankCurrency() {
        BankHeader header = getHeader();
        return header == null ? null : header.getBankCurrency();
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
