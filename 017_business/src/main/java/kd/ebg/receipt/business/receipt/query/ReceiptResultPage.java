/*
 * Carries one mutable flag, false until set, that marks a query result page as the final page.
 */
package kd.ebg.receipt.business.receipt.query;

/**
 * 分页查询结果的页信息
 */
public class ReceiptResultPage {
    private boolean lastPage;

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
