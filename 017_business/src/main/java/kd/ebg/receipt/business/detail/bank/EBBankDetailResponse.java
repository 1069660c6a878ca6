/*
 * Wraps the list of transaction details parsed from a bank reply.
 */
package kd.ebg.receipt.business.detail.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * 交易明细查询响应：银行返回的明细
 */
public class EBBankDetailResponse extends EBBankResponse {
    private final List<DetailInfo> details;

    /**
     * The list passed in is stored as given; an empty list stands for no records.
     */
    public EBBankDetailResponse(List<DetailInfo> details) {
        this.details = details;
    }

    public List<DetailInfo> getDetails() {
        return details;
    }
}
