/*
 * Binds the generic bank service contract to front-proxy bank receipt requests and responses, and
 * adds no members of its own.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

public interface IBankReceipt extends IBankServiceDesc, IBankService<BankReceiptRequest, BankReceiptResponseEB, BankReceiptRequest> {
}
