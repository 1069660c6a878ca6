/*
 * Spring service over ReconciliationDownloadListDetailRepository for reconciliation file detail
 * rows. Each method forwards to one repository call. Only save and update add behaviour, by
 * retrying a failed call exactly once.
 */
package kd.ebg.receipt.common.framework.services.reconciliation;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 对账文件明细
 */
@Service
public class ReconciliationDownloadListDetailService {

    @Autowired
    private ReconciliationDownloadListDetailRepository repository;

    /**
     * 持久化ReconciliationDetail
     *
     * @param details
     * @return
     */
    public List<ReconciliationDetail> saveAll(List<ReconciliationDetail> details) {
        // Returns the argument list itself rather than a result from the repository, so callers
        // get back the same objects they passed in.
        repository.saveAll(details);
        return details;
    }

    public void deleteById(long id) {
        repository.deleteById(id);
    }

    /**
     * This overload and deleteAll both call deleteAllByIds with the given list, so they behave the
     * same.
     */
    public void deleteById(List<Long> id) {
        repository.deleteAllByIds(id);
    }

    public List<ReconciliationDetail> selectByRefIdAndFailStatus(Long refId) {
        // Converts refId to a string and queries with the fixed status value 4. A null refId
        // throws NullPointerException here, before the repository is reached.
        return repository.findByRefidAndStatus(refId.toString(), 4);
    }

    public void deleteAll(List<Long> ids) {
        repository.deleteAllByIds(ids);
    }

    public ReconciliationDetail selectByfileNameAndRefId(String filaName, long refId) {
        // Argument order is swapped when forwarding: the repository takes refId first, then the
        // file name.
        return repository.findByRefidAndFileName(refId, filaName);
    }

    public List<ReconciliationDetail> selectByRefId(Long refId) {
        return repository.findByRefid(refId);
    }

    public List<ReconciliationDetail> selectByUploadFlag(List<Integer> uploadFlags) {
        return repository.selectByUploadFlag(uploadFlags);
    }

    public List<ReconciliationDetail> selectByRefidAndUploadFlag(String refid
            , List<Integer> uploadFlags) {
        return repository.selectByRefidAndUploadFlag(refid, uploadFlags);
    }

    public List<ReconciliationDetail> findByRefids(List<Long> refid) {
        return repository.findByRefids(refid);
    }

    public ReconciliationDetail save(ReconciliationDetail ebcReceiptDownloadListDetail) {
        // A first failure of any Exception type triggers one more save. If the retry also throws,
        // that exception propagates and the first one is lost.
        try {
            return repository.save(ebcReceiptDownloadListDetail);
        } catch (Exception e) {
            //失败后重试一次
            return repository.save(ebcReceiptDownloadListDetail);
        }
    }

    public ReconciliationDetail update(ReconciliationDetail ebcReceiptDownloadListDetail) {
        // Same single retry as save. The argument object itself is returned whether or not the
        // repository changed anything.
        try {
            repository.update(ebcReceiptDownloadListDetail);
        } catch (Exception e) {
            //失败后重试一次
            repository.update(ebcReceiptDownloadListDetail);
        }
        return ebcReceiptDownloadListDetail;
    }

    public void updateAll(List<ReconciliationDetail> ebcReceiptDownloadListDetail) {
        repository.updateAll(ebcReceiptDownloadListDetail);
    }

    public List<ReconciliationDetail> findByCustomIdAndBankVersionAndTransDate(String customId, String bankVersion, LocalDate transDate) {
        return repository.findByCustomIdAndBankVersionAndTransDate(customId, bankVersion, transDate);
    }
}
