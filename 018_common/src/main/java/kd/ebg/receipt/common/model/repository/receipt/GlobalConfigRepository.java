/*
 * Reads configuration rows from the aqap_object_properties entity through
 * BusinessDataServiceHelper and turns each row into a GlobalObjectParamConfig. The three public
 * finders differ only in their filter: each matches custom_id plus a fixed object_name ("receipt",
 * "ebg" or "BANK_BUSINESS"), and the business lookup also matches object_id. Each finder loads the
 * fields named in SELECT_ALL_PROPERTIES and hands every row to parse, so that field list and the
 * getters in parse must be kept in step. The class holds no state beyond its constants, so the
 * finders can be called in any order.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.model.receipt.GlobalObjectParamConfig;

import org.springframework.stereotype.Component;

/**
 * 应用级， 全局单据配置
 */
@Component
public class GlobalConfigRepository {
    public List<GlobalObjectParamConfig> findGlobalReceiptConfigByCustomID(String customId) {
        List<GlobalObjectParamConfig> globalObjectParamConfigs = new ArrayList<>(16);
        // The "?" placeholders are bound in argument order, so customId fills custom_id and
        // "receipt" fills object_name.
        QFilter filter = QFilter.of("custom_id=? and object_name=?", customId, "receipt");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
        // Each loaded row becomes one list element, in the order load returns them.
        for (DynamicObject dynamicObject : dynamicObjects) {
            GlobalObjectParamConfig ebConfig = parse(dynamicObject);
            globalObjectParamConfigs.add(ebConfig);
        }
        return globalObjectParamConfigs;
    }

    public List<GlobalObjectParamConfig> findBusinessConfigByCustomIDAndFromId(String customId, String fromId) {
        List<GlobalObjectParamConfig> globalObjectParamConfigs = new ArrayList<>(16);
        // Here the third placeholder takes fromId and matches it against object_id, narrowing the
        // business configs to one source object.
        QFilter filter = QFilter.of("custom_id=? and object_name=? and object_id=?", customId, "BANK_BUSINESS", fromId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            GlobalObjectParamConfig ebConfig = parse(dynamicObject);
            globalObjectParamConfigs.add(ebConfig);
        }
        return globalObjectParamConfigs;
    }

    public List<GlobalObjectParamConfig> findGlobalEBGConfigByCustomID(String customId) {
        List<GlobalObjectParamConfig> globalObjectParamConfigs = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and object_name=?", customId, "ebg");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            GlobalObjectParamConfig ebConfig = parse(dynamicObject);
            globalObjectParamConfigs.add(ebConfig);
        }
        return globalObjectParamConfigs;
    }

    /**
     * Copies the seven loaded properties onto a new config object, one setter per field.
     */
    private GlobalObjectParamConfig parse(DynamicObject dynamicObject) {
        GlobalObjectParamConfig info = new GlobalObjectParamConfig();
        info.setId(dynamicObject.getLong("id"));
        info.setAttrDesc(dynamicObject.getString("attr_desc"));
        info.setAttrKey(dynamicObject.getString("attr_key"));
        info.setAttrValue(dynamicObject.getString("attr_value"));
        info.setCustomId(dynamicObject.getString("custom_id"));
        info.setObjectId(dynamicObject.getString("object_id"));
        info.setObjectName(dynamicObject.getString("object_name"));
        return info;
    }


    private static final String DETAILINFO_ENTITY = "aqap_object_properties";
    /**
     * Every property read in parse must be listed here, since only these fields are loaded.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,attr_key,attr_value,attr_desc,object_id,object_name,custom_id";
}
