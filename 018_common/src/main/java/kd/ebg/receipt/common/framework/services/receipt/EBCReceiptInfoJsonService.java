/*
 * Stores the ReceiptJson record tied to a receipt detail through EBCReceiptInfoJsonRepository.
 * save replaces rather than adds: before saving, it deletes any record with the same id and any
 * record with the same receipt detail id. Lookups and deletes by detail id turn the numeric id
 * into its decimal string to match the string receiptDetailId.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.model.receipt.ReceiptJson;
import kd.ebg.receipt.common.model.repository.receipt.EBCReceiptInfoJsonRepository;

import org.springframework.stereotype.Service;

@Service
public class EBCReceiptInfoJsonService {

    private final EBCReceiptInfoJsonRepository ebcReceiptInfoJsonRepository;

    public EBCReceiptInfoJsonService(EBCReceiptInfoJsonRepository ebcReceiptInfoJsonRepository) {
        this.ebcReceiptInfoJsonRepository = ebcReceiptInfoJsonRepository;
    }

    /* *
     * @description 如果已经有了就先删除 在保存
     **/
    public ReceiptJson save(ReceiptJson info) {
        // For example, an info with id 5 and receiptDetailId "12" deletes record 5 if it exists
        // and any record found for "12", then saves the info. An info with a null id and an empty
        // detail id is saved without any deletes.
        if (info.getId() != null) {
            ReceiptJson receiptJson = ebcReceiptInfoJsonRepository.findById(info.getId());
            if (receiptJson != null) {
                this.deleteById(receiptJson.getId());
            }
        }

        if (EBGStringUtils.isNotEmpty(info.getReceiptDetailId())) {
            ReceiptJson receiptJson = ebcReceiptInfoJsonRepository.findByReceiptDetailId(info.getReceiptDetailId());
            if (receiptJson != null) {
                this.deleteById(receiptJson.getId());
            }
        }
        return ebcReceiptInfoJsonRepository.save(info);
    }

    public void deleteByDetailId(long detailId) {
        ReceiptJson receiptJson = this.findByDetailId(detailId);
        if (receiptJson != null) {
            ebcReceiptInfoJsonRepository.delete(receiptJson);
        }
    }

    public void deleteByDetailIdList(List<Long> detailIds) {
        // A null list throws, and a null element throws when it is unboxed into
        // findByDetailId(long). Ids with no matching record are skipped.
        for (Long detailId : detailIds) {
            ReceiptJson receiptJson = this.findByDetailId(detailId);
            if (receiptJson != null) {
                ebcReceiptInfoJsonRepository.delete(receiptJson);
            }
        }

    }

    public void update(ReceiptJson info) {
        ebcReceiptInfoJsonRepository.update(info);
    }

    public void deleteById(long id) {
        ebcReceiptInfoJsonRepository.deleteById(id);
    }

    public ReceiptJson findByDetailId(long id) {
        // id + "" gives the decimal text of the id; for example, 42 becomes "42".
        return ebcReceiptInfoJsonRepository.findByReceiptDetailId(id + "");
    }

}
