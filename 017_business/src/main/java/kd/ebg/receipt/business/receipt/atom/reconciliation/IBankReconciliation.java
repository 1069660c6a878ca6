/*
 * Service contract for front-proxy reconciliation that declares no methods of its own; it only
 * fixes IBankService's types to BankReconciliationRequest and BankReconciliationResponseEB.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;

public interface IBankReconciliation extends IBankServiceDesc,
        IBankService<BankReconciliationRequest, BankReconciliationResponseEB, BankReconciliationRequest> {

}
