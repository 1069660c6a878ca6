/*
 * Hooks for front-proxy reconciliation: pack produces the outgoing string, and parse turns the
 * request and raw reply into the response.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;

public interface IBankReconciliationTransfer {

    String pack(BankReconciliationRequest requestEB);

    BankReconciliationResponseEB parse(BankReconciliationRequest requestEB, String bankResponse);

}
