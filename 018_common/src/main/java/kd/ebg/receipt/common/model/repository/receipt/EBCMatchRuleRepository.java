/*
 * Persists and looks up match rules in the receipt_bd_match_rule entity, mapping each
 * DynamicObject to and from EBCBdMatchRule. update reloads the row by id, packEBCBdMatchRule fills
 * in the mapped fields, and every write stamps modifytime. Lookup by bank version falls back to a
 * shared rule whose number is "common". Callers therefore get the bank-specific rule when one is
 * stored, the common rule otherwise, and null only if neither exists.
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
import kd.ebg.receipt.common.model.receipt.EBCBdMatchRule;

import org.springframework.stereotype.Component;

@Component
public class EBCMatchRuleRepository {

    /**
     * Entity name used by every load, save and delete in this class.
     */
    private static final String DETAILINFO_ENTITY = "receipt_bd_match_rule";
    /**
     * Column list passed to every load; the bank version is stored in bank_version and read back
     * into bankVersionId.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,number,name,match_rule,bank_version,modifytime,createtime";

    public void save(EBCBdMatchRule info) {
        DynamicObject dynamicObject = packEBCBdMatchRule(null, info);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Reads the stored row so createtime keeps its stored value; if none has the id,
     * packEBCBdMatchRule creates a new object with a fresh createtime.
     */
    public void update(EBCBdMatchRule info) {
        DynamicObject dynamicObject = findOneById(info.getId());
        dynamicObject = packEBCBdMatchRule(dynamicObject, info);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * A null id skips the delete; delete(info) always issues it.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            kd.bos.servicehelper.operation.DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    public void delete(EBCBdMatchRule info) {
        long id = info.getId();
        QFilter filter = QFilter.of("id=?", id);
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
    }

    public EBCBdMatchRule findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            EBCBdMatchRule info = toEBCBdMatchRule(dynamicObject);
            return info;
        } else {
            return null;
        }
    }

    /**
     * Returns the raw DynamicObject, or null when no row has the id.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * For bankVersionId "V1" the text becomes "and bank_version=? ", and substring(3) strips the
     * leading "and" to give " bank_version=? " with parameter "V1". An empty id leaves both the
     * text and the parameters empty. loadSingle yields one object rather than a list.
     */
    public EBCBdMatchRule findByBankVersion(String bankVersionId) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (!EBGStringUtils.isEmpty(bankVersionId)) {
            expression.append("and bank_version=?").append(' ');
            paramsList.add(bankVersionId);
        }
        String expressionStr = expression.toString();
        if (!EBGStringUtils.isEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }

        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        // No bank-specific row: the common rule is returned instead, so a null result from this
        // method means neither row exists.
        if (dynamicObject == null) {
            return findCommonRule();
        }
        EBCBdMatchRule info = toEBCBdMatchRule(dynamicObject);
        return info;
    }

    /**
     * 获取通用的rule
     */
    public EBCBdMatchRule findCommonRule() {
        // Matches the row whose number is the literal "common"; this text has no leading "and", so
        // nothing is stripped before building the filter.
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        expression.append("number=?").append(' ');
        paramsList.add("common");


        String expressionStr = expression.toString();

        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        // Null when no common rule is stored.
        if (dynamicObject == null) {
            return null;
        }
        EBCBdMatchRule info = toEBCBdMatchRule(dynamicObject);
        return info;
    }

    /**
     * Maps columns to fields by the same names, converting both dates to LocalDateTime;
     * bank_version goes to bankVersionId.
     */
    private EBCBdMatchRule toEBCBdMatchRule(DynamicObject dynamicObject) {
        EBCBdMatchRule info = new EBCBdMatchRule();
        info.setId(dynamicObject.getLong("id"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        info.setBankVersionId(dynamicObject.getString("bank_version"));
        info.setMatchRule(dynamicObject.getString("match_rule"));
        info.setName(dynamicObject.getString("name"));
        info.setNumber(dynamicObject.getString("number"));
        return info;
    }

    private DynamicObject packEBCBdMatchRule(DynamicObject dynamicObject, EBCBdMatchRule info) {
        // New object: createtime is set only here, so later updates keep the original value.
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            // Existing object: the id is written back from info so the update hits the same row.
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("bank_version", info.getBankVersionId());
        dynamicObject.set("match_rule", info.getMatchRule());
        dynamicObject.set("name", info.getName());
        dynamicObject.set("number", info.getNumber());
        return dynamicObject;
    }


}
