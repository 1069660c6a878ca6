/*
 * Converts EBCReceiptInfo values to and from records of the receipt_info entity through the
 * platform's data service helpers. Writes go through packDetailInfo, which fills either a new or
 * an already loaded DynamicObject and looks up the bank version record it points to. Reads load
 * one record, either by id or by a filter built from whichever arguments are present, and turn it
 * into an EBCReceiptInfo with toEBCReceiptInfo. update calls findOneById first, so the info passed
 * to it must carry the id of a stored record. Every query here selects the same field list.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.EBCReceiptInfo;
import kd.ebg.receipt.common.model.receipt.ReceiptInfo;

import org.springframework.stereotype.Component;

@Component
public class ReceiptInfoRepository {

    public List<ReceiptInfo> findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(String bankVersionId,
        String customNo, LocalDate startDate, LocalDate endDate) {

        return null;
    }

    /**
     * 实体名称
     */
    private final String DETAILINFO_ENTITY = "receipt_info";

    /**
     * 全字段名称
     */
    private final String SELECT_ALL_PROPERTIES =
        "bank_version.number,id,receipt_acnt_num,"
            + "trans_date,task_num,file_num,batch_no,custom_id,compeleted_flag,modifytime,createtime";

    /**
     * Passing null makes packDetailInfo build a new entity object, so the id held in the info is
     * not copied onto the record being saved.
     */
    public void save(EBCReceiptInfo ebcReceiptInfo) {
        DynamicObject dynamicObject = packDetailInfo(null, ebcReceiptInfo);
        SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
    }

    /**
     * Loads the stored record first so packDetailInfo overwrites only its mapped fields, writes
     * the id back, and the result is sent as an update.
     */
    public void update(EBCReceiptInfo info) {
        DynamicObject dynamicObject = findOneById(info.getId());
        dynamicObject = packDetailInfo(dynamicObject, info);
        SaveServiceHelper.update(new DynamicObject[] {dynamicObject});
    }

    /**
     * A null id is ignored and nothing is deleted.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    public void delete(DownloadListDetail downloadListDetail) {
        long id = downloadListDetail.getId();
        QFilter filter = QFilter.of("id=?", id);
        DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
    }

    /**
     * Returns null when no record has this id; otherwise the loaded record is converted field by
     * field.
     */
    public EBCReceiptInfo findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            EBCReceiptInfo ebcReceiptInfo = toEBCReceiptInfo(dynamicObject);
            return ebcReceiptInfo;
        }
        return null;
    }

    /**
     * Returns the raw entity object, limited to the fields in SELECT_ALL_PROPERTIES, so update can
     * modify it in place.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
            filter.toArray());
        return dynamicObject;
    }

    /**
     * The filter is built only from non-empty arguments, and each one adds a clause and a
     * parameter in the same order. Example: customNo "C1", empty bankVersionId and date d give
     * "and custom_id=? and trans_date>=? and trans_date<=? " with parameters [C1, d, d].
     */
    public EBCReceiptInfo findByCustomIdAndTransDateAndBankVersionId(String customNo, LocalDate ebcTransDate,
        String bankVersionId) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList(16);
        if (!EBGStringUtils.isEmpty(customNo)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customNo);
        }

        if (!EBGStringUtils.isEmpty(bankVersionId)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersionId);
        }

        if (ebcTransDate != null) {
            // Using the same date as both the lower and the upper bound limits matches to that
            // single transaction date.
            expression.append("and trans_date>=?").append(' ');
            paramsList.add(ebcTransDate);
        }

        if (ebcTransDate != null) {
            expression.append("and trans_date<=?").append(' ');
            paramsList.add(ebcTransDate);
        }

        String expressionStr = expression.toString();
        if (!EBGStringUtils.isEmpty(expressionStr)) {
            // Every clause starts with "and", so cutting the first three characters removes the
            // leading one and keeps the space after it.
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        // loadSingle returns one record for the filter, or null when none matches.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
            filter.toArray());
        if (dynamicObject == null) {
            return null;
        }
        EBCReceiptInfo ebcReceiptInfo = toEBCReceiptInfo(dynamicObject);
        return ebcReceiptInfo;
    }

    /**
     * Builds the filter the same way as the lookup above, then appends an optional batch_no clause
     * last so its parameter stays aligned with its placeholder.
     */
    public EBCReceiptInfo findByCustomIdAndTransDateAndBankVersionIdAndBatchNo(String customNo, LocalDate ebcTransDate,
        String bankVersionId, String batchNo) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList(16);
        if (!EBGStringUtils.isEmpty(customNo)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customNo);
        }

        if (!EBGStringUtils.isEmpty(bankVersionId)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersionId);
        }

        if (ebcTransDate != null) {
            expression.append("and trans_date>=?").append(' ');
            paramsList.add(ebcTransDate);
        }

        if (ebcTransDate != null) {
            expression.append("and trans_date<=?").append(' ');
            paramsList.add(ebcTransDate);
        }

        if (!EBGStringUtils.isEmpty(batchNo)) {
            expression.append("and batch_no=?").append(' ');
            paramsList.add(batchNo);
        }

        String expressionStr = expression.toString();
        if (!EBGStringUtils.isEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
            filter.toArray());
        if (dynamicObject == null) {
            return null;
        }
        EBCReceiptInfo ebcReceiptInfo = toEBCReceiptInfo(dynamicObject);
        return ebcReceiptInfo;
    }

    /**
     * Reads only fields named in SELECT_ALL_PROPERTIES. The completion flag is stored as text and
     * parsed to an int, so "1" becomes 1. An empty flag leaves the info's flag unset.
     */
    private EBCReceiptInfo toEBCReceiptInfo(DynamicObject dynamicObject) {
        EBCReceiptInfo info = new EBCReceiptInfo();

        info.setId(dynamicObject.getLong("id"));
        info.setBankVersionId(dynamicObject.getString("bank_version.number"));
        info.setBatchNo(dynamicObject.getString("batch_no"));
        String compeletedFlag = dynamicObject.getString("compeleted_flag");
        if (!EBGStringUtils.isEmpty(compeletedFlag)) {
            info.setCompeletedFlag(Integer.parseInt(compeletedFlag));
        }
        // The stored java.util.Date values are converted to LocalDateTime for modifytime and to
        // LocalDate for trans_date.
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setEbcTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setFileNum(dynamicObject.getInt("file_num"));
        info.setReceiptAcntNum(dynamicObject.getInt("receipt_acnt_num"));
        info.setTaskNum(dynamicObject.getInt("task_num"));

        return info;
    }

    /**
     * With null it creates a new receipt_info object; otherwise it keeps the loaded object and
     * writes the info's id back into it.
     */
    private DynamicObject packDetailInfo(DynamicObject dynamicObject, EBCReceiptInfo info) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
        } else {
            dynamicObject.set("id", info.getId());
        }
        Date transDate = LocalDateUtil.localDate2Date(info.getEbcTransDate());
        dynamicObject.set("trans_date", transDate);
        dynamicObject.set("receipt_acnt_num", info.getReceiptAcntNum());
        dynamicObject.set("task_num", info.getTaskNum());
        dynamicObject.set("file_num", info.getFileNum());
        dynamicObject.set("batch_no", info.getBatchNo());
        dynamicObject.set("custom_id", info.getCustomNo());
        // The modification time is always set to the current time, whatever the info holds.
        dynamicObject.set("modifytime", new Date());
        // The flag is stored through toString, so getCompeletedFlag must return a non-null value
        // here.
        dynamicObject.set("compeleted_flag", info.getCompeletedFlag().toString());
        // The bank version is saved as a reference to its own record, loaded by the bank version
        // id the info carries.
        BankVersionRepository bankVersionRepository = BankVersionRepository.getInstance();
        DynamicObject bankVersion = bankVersionRepository
            .loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);
        return dynamicObject;
    }

}
