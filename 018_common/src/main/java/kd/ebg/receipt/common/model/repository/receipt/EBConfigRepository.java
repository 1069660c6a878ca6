/*
 * Reads bank login configuration rows from aqap_bank_login_config and maps each to an EBConfig
 * through parse. Every query filters on custom_id and on config_type, which each method fixes to
 * "receipt" or "ebg". The list methods return a new list, empty when nothing matches. The number
 * column holds the bank login id, and bank_config_id and bank_config_value become the field name
 * and value. Nothing here writes to the entity.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.model.receipt.EBConfig;

import org.springframework.stereotype.Component;

@Component
public class EBConfigRepository {

    /**
     * Entity name used by every query in this class.
     */
    private static final String DETAILINFO_ENTITY = "aqap_bank_login_config";
    /**
     * Column list passed to every load; parse reads exactly these columns.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,config_type,bank_version_id,bank_config_id,bank_config_value,number,custom_id";

    /**
     * Returns every receipt-type field configured for one customer, bank login (the number column)
     * and bank version, one EBConfig per row.
     */
    public List<EBConfig> findReceiptConfigByBankVersionIDAndBankLoginIdAndCustomId(String bankVersionID, String bankLoginID, String customId) {
        List<EBConfig> ebConfigArrayList = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and number=? and bank_version_id=? and config_type=?", customId, bankLoginID, bankVersionID, "receipt");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            EBConfig ebConfig = parse(dynamicObject);
            ebConfigArrayList.add(ebConfig);
        }
        return ebConfigArrayList;
    }

    /**
     * Same filter as the receipt lookup except config_type is "ebg".
     */
    public List<EBConfig> findEGBConfigByBankVersionIDAndBankLoginIdAndCustomId(String bankVersionID, String bankLoginID, String customId) {
        List<EBConfig> ebConfigArrayList = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and number=? and bank_version_id=? and config_type=?", customId, bankLoginID, bankVersionID, "ebg");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            EBConfig ebConfig = parse(dynamicObject);
            ebConfigArrayList.add(ebConfig);
        }
        return ebConfigArrayList;
    }

    /**
     * Maps bank_config_id to fieldName and bank_config_value to fieldValue; number becomes
     * bankLoginID.
     */
    private EBConfig parse(DynamicObject dynamicObject) {
        EBConfig info = new EBConfig();
        info.setId(dynamicObject.getLong("id"));
        info.setBankLoginID(dynamicObject.getString("number"));
        info.setBankVersionID(dynamicObject.getString("bank_version_id"));
        info.setConfigType(dynamicObject.getString("config_type"));
        info.setCustomID(dynamicObject.getString("custom_id"));
        info.setFieldName(dynamicObject.getString("bank_config_id"));
        info.setFieldValue(dynamicObject.getString("bank_config_value"));
        return info;
    }

    /**
     * Reverse lookup: receipt-type rows of one customer whose configId field holds configValue,
     * across any bank version and login.
     */
    public List<EBConfig> findReceiptConfigByConfigIdAndValue(String customId,
                                                              String configId,
                                                              String configValue) {
        List<EBConfig> ebConfigArrayList = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_config_id=? and bank_config_value=? and config_type=?", customId, configId, configValue, "receipt");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            EBConfig ebConfig = parse(dynamicObject);
            ebConfigArrayList.add(ebConfig);
        }
        return ebConfigArrayList;
    }

    /**
     * Single receipt-type field for one bank version, login and customer, selected by
     * bank_config_id; null when no such row exists.
     */
    public EBConfig findOneByBankAndLoginAndCustomAndConfigId(String bankVersionID, String bankLoginID, String customId, String configId) {
        QFilter filter = QFilter.of("custom_id=? and number=? and bank_version_id=? and config_type=? and bank_config_id = ? ", customId, bankLoginID, bankVersionID, "receipt", configId);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObject != null) {
            EBConfig ebConfig = parse(dynamicObject);
            return ebConfig;
        }
        return null;
    }


}
