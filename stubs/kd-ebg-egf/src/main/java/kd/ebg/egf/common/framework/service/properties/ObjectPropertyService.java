package kd.ebg.egf.common.framework.service.properties;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;

/**
 * Stand-in for EBG's object properties, entity aqap_object_properties: attr_key, attr_value, object_id,
 * object_name and custom_id. A property with several values has one row per value.
 */
public class ObjectPropertyService {
    private static final String ENTITY = "aqap_object_properties";
    private static final ObjectPropertyService INSTANCE = new ObjectPropertyService();

    public static ObjectPropertyService getInstance() {
        return INSTANCE;
    }

    public List<String> getPropertyValues(ObjectPropertiesKey key) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "attr_value", new QFilter[]{
                QFilter.of("custom_id=? and attr_key=? and object_id=? and object_name=?",
                        key.getCustomID(), key.getAttrKey(), key.getObjectID(), key.getObjectName())})) {
            values.add(row.getString("attr_value"));
        }
        return values;
    }

    private String value(String attrKey, String objectID) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, "attr_value", new QFilter[]{
                QFilter.of("custom_id=? and attr_key=? and object_id=?", RequestContext.get().getTenantId(), attrKey, objectID)});
        return row == null ? null : row.getString("attr_value");
    }

    /** The date (yyyy-MM-dd) before which the bank version's details are no longer queried, or null. */
    public String getBankSearchDetailDate(String bankVersionID) {
        return value("detail_search_date", bankVersionID);
    }

    /** Whether the account is new to this cloud ("true"), so that the date limit does not apply to it. */
    public String getAccnoSearchLimit(String accNo) {
        String value = value("accno_search_limit", accNo);
        return value == null ? "false" : value;
    }
}
