/*
 * Mutable response body for a paged balance reconciliation query. It holds one page of
 * BalanceReconciliationDetail entries plus the page number, page size, total count, last-page flag
 * and two int status flags. Every field is a plain get/set pair with no checks, so the ints read
 * 0, the flag reads false and the list reads null until they are set.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

import java.util.List;

public class QueryBalanceReconciliationResponseBody {
    private int completeFlag;
    private int fileFlag;
    private boolean lastPage;
    private int pageNum;
    private int pageSize;
    /**
     * The setter stores the list reference itself, not a copy, so later changes by the caller show
     * through getReceiptInfos.
     */
    private List<BalanceReconciliationDetail> receiptInfos;
    /**
     * A long total against int paging fields, so a count above Integer.MAX_VALUE does not
     * overflow.
     */
    private long totalCount;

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

    public boolean getLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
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

    public List<BalanceReconciliationDetail> getReceiptInfos() {
        return receiptInfos;
    }

    public void setReceiptInfos(List<BalanceReconciliationDetail> receiptInfos) {
        this.receiptInfos = receiptInfos;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
