/*
 * Paging contract: first page token, whether more pages follow, next token.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message;

public interface IPage {

    String getFirstPage();

    boolean hasNext(String currentPage, String pageSize);

    String getNext(String currentPage, String pageSize);

}
