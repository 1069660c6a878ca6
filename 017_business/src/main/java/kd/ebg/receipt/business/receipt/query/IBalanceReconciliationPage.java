/*
 * Page-tag contract a caller uses to walk paged balance reconciliation responses.
 */
package kd.ebg.receipt.business.receipt.query;

public interface IBalanceReconciliationPage {

    String getFirstPageTag();

    String getNextPageTag(String rspStr, String pageNum);

    boolean isLastPage(String rspStr, String pageNum);
}
