/*
 * Declares the bank service for receipt queries. queryReceipt is an alias for doBiz, and needLock
 * defaults to false.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;

public interface IReceipt extends IBankServiceDesc, IBankService<ReceiptRequest, ReceiptResponseEB, ReceiptRequest> {
    default ReceiptResponseEB queryReceipt(ReceiptRequest request) {
        return this.doBiz(request);
    }

    /**
     * Receipt queries run without a lock unless an implementation overrides this.
     */
    default boolean needLock() {
        return false;
    }

}
