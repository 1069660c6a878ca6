/*
 * Thin Spring service that hands EBCReceiptInfo saves, updates and lookups straight to the
 * injected ReceiptInfoRepository, adding no logic of its own. The two finders differ only in
 * whether a batch number narrows the match.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.common.model.receipt.EBCReceiptInfo;
import kd.ebg.receipt.common.model.repository.receipt.ReceiptInfoRepository;

import org.springframework.stereotype.Service;

@Service
public class EBCReceiptInfoService {

    private final ReceiptInfoRepository ebcReceiptInfoRepository;

    /**
     * Constructor injection keeps the repository final, and Spring supplies it when it builds the
     * bean.
     */
    public EBCReceiptInfoService(ReceiptInfoRepository ebcReceiptInfoRepository) {
        this.ebcReceiptInfoRepository = ebcReceiptInfoRepository;
    }

    public void save(EBCReceiptInfo ebcReceiptInfo) {
        ebcReceiptInfoRepository.save(ebcReceiptInfo);
    }

    public void update(EBCReceiptInfo ebcReceiptInfo) {
        ebcReceiptInfoRepository.update(ebcReceiptInfo);
    }

    public EBCReceiptInfo findByCustomIdAndTransDateAndBankVersionId(String customId, LocalDate transDate, String bankVersionId) {
        return ebcReceiptInfoRepository.findByCustomIdAndTransDateAndBankVersionId(customId, transDate, bankVersionId);
    }

    /**
     * Same lookup as the previous method with batchNo added to the key. Like the other finder, it
     * returns a single record.
     */
    public EBCReceiptInfo findByCustomIdAndTransDateAndBankVersionIdAndBatchNo(String customId, LocalDate transDate, String bankVersionId,
            String batchNo) {
        return ebcReceiptInfoRepository.findByCustomIdAndTransDateAndBankVersionIdAndBatchNo(customId, transDate, bankVersionId, batchNo);
    }
}
