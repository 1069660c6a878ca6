/*
 * Spring component that looks up receipt details by a list of refids and an account number, either
 * as one page or as a whole list.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.util.List;

import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.Pageable;
import kd.ebg.receipt.common.model.receipt.ReceiptDetail;

import org.springframework.stereotype.Component;

@Component
public class ReceiptDetailRepository {

    /**
     * Pageable overload of the lookup below; only the paging argument differs.
     */
    public Page<ReceiptDetail> findByRefidInAndAccNo(List<Long> refids, String accNo, Pageable pageRequest) {
        return null;
    }

    public List<ReceiptDetail> findByRefidInAndAccNo(List<Long> refids, String accNo) {
        return null;
    }
}
