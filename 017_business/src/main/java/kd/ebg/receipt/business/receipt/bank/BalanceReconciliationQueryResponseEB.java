/*
 * Result of a balance reconciliation query: the statement details, completion and file flags,
 * paging values and an exception holder. Unset int fields default to 0 and lastPage to false, so a
 * caller looping over pages relies on the producer to set lastPage on the final page.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.util.List;

import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;

/**
 * 余额对账单查询响应：对账单明细、完成与文件标志及页信息
 */
public class BalanceReconciliationQueryResponseEB extends EBBankResponse {
    private List<BalanceReconciliationDetail> details;
    /**
     * completeFlag and fileFlag are plain ints whose meanings are fixed by the producing bank
     * service, not here.
     */
    private int completeFlag;
    private int fileFlag;
    private int pageNum;
    private int pageSize;
    private long totalCount;
    /**
     * Read through isLastPage; the first page of a paged query is not marked last by default.
     */
    private boolean lastPage;
    private EBException ebException;

    public List<BalanceReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }

    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public int getFileFlag() {
        return fileFlag;
    }

    public void setFileFlag(int fileFlag) {
        this.fileFlag = fileFlag;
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

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public EBException getEbException() {
        return ebException;
    }
}
