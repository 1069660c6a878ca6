/*
 * Declares the pack and parse pair for paged receipt queries. Here pack also receives a request
 * string alongside the request.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;

public interface IPageReceiptTransfer {
    String pack(ReceiptRequest request, String requestStr);

    ReceiptResponseEB parse(ReceiptRequest request, String responseStr);
}
