/*
 * Spring service over the repository for download list details, which are rows linked to a parent
 * record by refid. Most methods pass straight through to the repository. Save and update retry
 * once, and the failed-status lookup fixes the status code. Lookups cover refid, file name, upload
 * flags, and customer plus bank version over one transaction date or a date range.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DownloadListDetailService {

    @Autowired
    private DownloadListDetailRepository repository;

    /**
     * Returns the caller's own list object, not a result from the repository.
     */
    public List<DownloadListDetail> saveAll(List<DownloadListDetail> downloadListDetails) {
        repository.saveAll(downloadListDetails);
        return downloadListDetails;
    }


    public void deleteById(long id) {
        repository.deleteById(id);
    }

    /**
     * Works the same as deleteAll: both remove each detail whose id is in the list.
     */
    public void deleteById(List<Long> ids) {
        repository.deleteAllByIds(ids);
    }

    public List<DownloadListDetail> selectByRefIdAndFailStatus(Long refid) {
        // The refid is turned into a string and the status is fixed at 4. A null refid throws
        // NullPointerException before the repository is reached.
        return repository.findByRefidAndStatus(refid.toString(), 4);
    }

    public void deleteAll(List<Long> ids) {
        repository.deleteAllByIds(ids);
    }

    public DownloadListDetail selectByfileNameAndRefId(String filaName, long refid) {
        return repository.findByRefidAndFileName(refid, filaName);
    }


    public List<DownloadListDetail> selectByRefId(Long refid) {
        return repository.findByRefid(refid);
    }


    public List<DownloadListDetail> selectByUploadFlag(List<Integer> uploadFlagList) {
        return repository.selectByUploadFlag(uploadFlagList);
    }

    public List<DownloadListDetail> selectByRefidAndUploadFlag(String refid, List<Integer> uploadFlagList) {
        return repository.selectByRefidAndUploadFlag(refid, uploadFlagList);
    }

    public List<DownloadListDetail> findByRefids(List<Long> pkIds) {
        return repository.findByRefids(pkIds);
    }

    public DownloadListDetail save(DownloadListDetail downloadListDetail) {
        try {
            // If the first save throws any exception, the same object is saved once more. A second
            // failure goes to the caller.
            return repository.save(downloadListDetail);
        } catch (Exception e) {
            // 失败时重试一次
            return repository.save(downloadListDetail);
        }
    }

    public DownloadListDetail update(DownloadListDetail downloadListDetail) {
        try {
            // Follows the same one-retry rule as save. The object passed in is returned after the
            // update.
            repository.update(downloadListDetail);
        } catch (Exception e) {
            // 失败时重试一次
            repository.update(downloadListDetail);
        }
        return downloadListDetail;
    }

    public void updateAll(List<DownloadListDetail> downloadListDetailList) {
        repository.updateAll(downloadListDetailList);
    }

    public List<DownloadListDetail> findByCustomIdAndBankVersionAndTransDate(String customID, String bankVersion, LocalDate date){
        return repository.findByCustomIdAndBankVersionAndTransDate(customID, bankVersion, date);
    }
    public List<DownloadListDetail> findByCustomIdAndBankVersionAndBetweenTransDate(String customID, String bankVersion,
            LocalDate startDate, LocalDate endDate){
        return repository.findByCustomIdAndBankVersionAndBetweenTransDate(customID, bankVersion, startDate, endDate);
    }
}
