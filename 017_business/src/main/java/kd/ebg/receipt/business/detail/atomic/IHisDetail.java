/*
 * Exposes the historical-detail query as a default method that passes the request to doBiz; only
 * the entry method's name differs from IDetail.
 */
package kd.ebg.receipt.business.detail.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;

public interface IHisDetail extends IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest>, IBankServiceDesc {
    default EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return this.doBiz(request);
    }
}
