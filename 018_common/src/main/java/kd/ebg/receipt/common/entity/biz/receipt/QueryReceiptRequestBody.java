/*
 * Mutable request body for a paged receipt query: a start and end date held as strings, plus the
 * page number and page size to fetch. Every field is a plain get/set pair with no validation, so
 * the int fields read 0 and the dates read null until they are set.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

public class QueryReceiptRequestBody {
    /**
     * The dates stay as text, and no format or ordering is checked here, so an end before the
     * start is stored as given.
     */
    private String endDate;
    private int pageNum;
    private int pageSize;
    private String startDate;

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
