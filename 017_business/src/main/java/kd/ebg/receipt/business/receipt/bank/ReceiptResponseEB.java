/*
 * Result of a receipt query: the receipt list, completion and file flags, and details of where the
 * files are served, such as file server URL, TCP URL, host, port, user name and proxy. Paged
 * queries also fill page number, page size, total count and last-page flag. Fields left unset keep
 * Java defaults: null references, 0 for numbers and false for lastPage.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.util.List;

import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * 回单查询响应：回单列表、完成与文件标志、文件服务地址，分页查询时另有页信息
 */
public class ReceiptResponseEB extends EBBankResponse {
    private List<ReceiptInfo> receiptInfos;
    /**
     * Plain int flags whose values are set by the bank service that fills this response.
     */
    private int completeFlag;
    private int fileFlag;
    private String fileServerUrl;
    private String tcpUrl;
    private String host;
    private String port;
    private String userName;
    private String proxy;
    /**
     * Only meaningful for paged queries; page number, page size and total count stay 0 otherwise.
     */
    private int pageNum;
    private int pageSize;
    private long totalCount;
    /**
     * A caller paging through results relies on this being set true on the final page, as it
     * starts false.
     */
    private boolean lastPage;
    private EBException ebException;

    public List<ReceiptInfo> getReceiptInfos() {
        return receiptInfos;
    }

    public void setReceiptInfos(List<ReceiptInfo> receiptInfos) {
        this.receiptInfos = receiptInfos;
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

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getTcpUrl() {
        return tcpUrl;
    }

    public void setTcpUrl(String tcpUrl) {
        this.tcpUrl = tcpUrl;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProxy() {
        return proxy;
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

    public long getTotalCount() {
        return totalCount;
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
