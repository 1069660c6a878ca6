/*
 * A receipt query request with account number and start and end dates. Page number and size are
 * used for paged queries.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * 回单查询请求：账号、起止日期，分页查询时另有页码与每页条数
 */
public class ReceiptRequest extends BankRequest {
    private String accNo;
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Both page values default to 0 when a caller does not set them.
     */
    private int pageNum;
    private int pageSize;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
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

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
