/*
 * Contract for turning a detail request into an outgoing message and a reply string back into a
 * response.
 */
package kd.ebg.receipt.business.detail.atomic;

import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;

public interface IDetailTransfer {
    String pack(BankDetailRequest request);

    EBBankDetailResponse parse(BankDetailRequest request, String responseStr);
}
