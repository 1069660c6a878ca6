/*
 * Mutable request body holding the year-month range for a balance reconciliation query as two
 * strings, start and end. Neither setter parses or checks its value, so a malformed month or an
 * end before the start is stored as given, and both fields are null until set.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

public class QueryBalanceReconciliationRequestBody {
    private String reconciliationYearMonthEnd;
    private String reconciliationYearMonthStart;

    public String getReconciliationYearMonthEnd() {
        return reconciliationYearMonthEnd;
    }

    public void setReconciliationYearMonthEnd(String reconciliationYearMonthEnd) {
        this.reconciliationYearMonthEnd = reconciliationYearMonthEnd;
    }

    public String getReconciliationYearMonthStart() {
        return reconciliationYearMonthStart;
    }

    public void setReconciliationYearMonthStart(String reconciliationYearMonthStart) {
        this.reconciliationYearMonthStart = reconciliationYearMonthStart;
    }
}
