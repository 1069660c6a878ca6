/*
 * Exposes the current-detail query as a default method that passes the request straight to doBiz,
 * so implementers only provide doBiz and the service description.
 */
package kd.ebg.receipt.business.detail.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;

public interface IDetail extends IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest>, IBankServiceDesc {

    default EBBankDetailResponse detail(BankDetailRequest request) {
        return this.doBiz(request);
    }
}
