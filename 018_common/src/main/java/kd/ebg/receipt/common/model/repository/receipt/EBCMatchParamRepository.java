/*
 * Stores and loads match-parameter records in the receipt_bd_match_param entity through the
 * platform's business data helpers. Each public method builds a QFilter on id or ref_id and then
 * loads or deletes matching DynamicObjects. The two private mappers convert between those objects
 * and EBCBdMatchParam. packEBCBdMatchParam serves both save and update: given null it creates a
 * new object stamped with createtime, and given a loaded object it keeps the stored createtime.
 * Every write resets modifytime to the current time.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.model.receipt.EBCBdMatchParam;

import org.springframework.stereotype.Component;

@Component
public class EBCMatchParamRepository {

    /**
     * Entity name used by every load, save and delete in this class.
     */
    private static final String DETAILINFO_ENTITY = "receipt_bd_match_param";
    /**
     * Column list passed to every load; a column read in toEBCBdMatchParam has to appear here to
     * be loaded with the row.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,number,name,detail_param,receipt_param,ref_id,modifytime,createtime";

    public void save(EBCBdMatchParam info) {
        DynamicObject dynamicObject = packEBCBdMatchParam(null, info);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Loads the stored row first, so createtime and any column not set by packEBCBdMatchParam keep
     * their stored values while the mapped fields and modifytime are overwritten. If no row has
     * that id, packEBCBdMatchParam receives null and builds a new object with a fresh createtime
     * instead.
     */
    public void update(EBCBdMatchParam info) {
        DynamicObject dynamicObject = findOneById(info.getId());
        dynamicObject = packEBCBdMatchParam(dynamicObject, info);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * A null id skips the delete entirely, whereas delete(info) always issues it.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            kd.bos.servicehelper.operation.DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    public void delete(EBCBdMatchParam info) {
        long id = info.getId();
        QFilter filter = QFilter.of("id=?", id);
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
    }

    public EBCBdMatchParam findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            EBCBdMatchParam info = toEBCBdMatchParam(dynamicObject);
            return info;
        } else {
            return null;
        }
    }

    /**
     * Returns the raw DynamicObject, or null when no row has the id; findById and update both
     * build on it.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * Builds the filter text piecewise: for refId "R1" it becomes "and ref_id=? ", then
     * substring(3) drops the leading "and", leaving " ref_id=? " with the single parameter "R1".
     * For an empty refId both the text and the parameter list stay empty. The result is a new
     * list, empty when no row matches.
     */
    public List<EBCBdMatchParam> findByRefId(String refId) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (!EBGStringUtils.isEmpty(refId)) {
            expression.append("and ref_id=?").append(' ');
            paramsList.add(refId);
        }
        String expressionStr = expression.toString();
        if (!EBGStringUtils.isEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }

        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        List<EBCBdMatchParam> ebcBdMatchParamList = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            EBCBdMatchParam info = toEBCBdMatchParam(dynamicObject);
            ebcBdMatchParamList.add(info);
        }
        return ebcBdMatchParamList;
    }

    /**
     * Dates are converted to LocalDateTime through LocalDateUtil; the other fields are copied as
     * strings from the columns of the same names.
     */
    private EBCBdMatchParam toEBCBdMatchParam(DynamicObject dynamicObject) {
        EBCBdMatchParam info = new EBCBdMatchParam();
        info.setId(dynamicObject.getLong("id"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        info.setDetailParam(dynamicObject.getString("detail_param"));
        info.setReceiptParam(dynamicObject.getString("receipt_param"));
        info.setName(dynamicObject.getString("name"));
        info.setNumber(dynamicObject.getString("number"));
        info.setRefid(dynamicObject.getString("ref_id"));
        return info;
    }

    private DynamicObject packEBCBdMatchParam(DynamicObject dynamicObject, EBCBdMatchParam info) {
        // New object: createtime is set only on this branch, so updates never change it.
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            // Existing object: the id is written back from info so the update targets the same
            // row.
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("detail_param", info.getDetailParam());
        dynamicObject.set("receipt_param", info.getReceiptParam());
        dynamicObject.set("name", info.getName());
        dynamicObject.set("number", info.getNumber());
        dynamicObject.set("ref_id", info.getRefid());
        return dynamicObject;
    }


}
