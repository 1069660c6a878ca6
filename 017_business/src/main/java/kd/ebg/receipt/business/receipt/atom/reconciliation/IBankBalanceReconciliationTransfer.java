/*
 * Hooks a bank implementation supplies: pack turns the request into the string sent out, and parse
 * builds the response from the request plus raw reply.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationRequestEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationResponseEB;

public interface IBankBalanceReconciliationTransfer {

    /**
     * In AbstractBankBalanceReconciliationImpl a null result aborts the call, while an empty
     * string means nothing is sent.
     */
    String pack(BalanceReconciliationRequestEB requestEB);

    BalanceReconciliationResponseEB parse(BalanceReconciliationRequestEB requestEB, String bankResponse);
}
