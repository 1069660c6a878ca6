/*
 * Mutable response body for a paged receipt query. It pairs one page of ReceiptDetail entries with
 * paging data (page number, page size, total count and a last-page flag), two int status flags,
 * and connection strings such as host, port, proxy, tcpUrl, fileServerUrl and userName. Every
 * field is a plain get/set pair with no checks. The setter stores the details list reference
 * itself, so the caller and this object share one list.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

import java.util.List;

public class QueryReceiptResponseBody {
    /**
     * The completeFlag and fileFlag are raw ints with no enum or range check, so any value passed
     * to a setter is stored as it is.
     */
    private int completeFlag;
    /**
     * Stays null until setDetails is called, so a reader must allow for a missing list as well as
     * an empty one.
     */
    private List<ReceiptDetail> details;
    private int fileFlag;
    private String fileServerUrl;
    private String host;
    private boolean lastPage;
    private int pageNum;
    private int pageSize;
    /**
     * The port is a String here, not a number, so nothing is parsed on set or get, and a
     * non-numeric value is kept as it is.
     */
    private String port;
    private String proxy;
    private String tcpUrl;
    /**
     * Held as a long while pageNum and pageSize are ints, so a total beyond Integer.MAX_VALUE
     * still fits.
     */
    private long totalCount;
    private String userName;

    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public List<ReceiptDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ReceiptDetail> details) {
        this.details = details;
    }

    public int getFileFlag() {
        return fileFlag;
    }

    public void setFileFlag(int fileFlag) {
        this.fileFlag = fileFlag;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Uses the get prefix for a primitive boolean, unlike ReceiptResultPage.isLastPage, so code
     * that copies between the two must use the matching accessor name.
     */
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

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getTcpUrl() {
        return tcpUrl;
    }

    public void setTcpUrl(String tcpUrl) {
        this.tcpUrl = tcpUrl;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
