package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Stand-in for Cosmic's entity loading, over the H2 store of {@link ORM}. Whole rows are loaded. */
public class BusinessDataServiceHelper {

    /**
     * The type is a bare one named after the entity with no properties from metadata, unlike the
     * platform, which builds the object from the entity's registered metadata.
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return ORM.load(entityName, filters, null, 0, 0);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return ORM.load(entityName, filters, orderBy, 0, 0);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        return ORM.load(entityName, filters, orderBy, pageIndex * pageSize, pageSize);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = ORM.load(entityName, filters, null, 0, 1);
        return rows.length == 0 ? null : rows[0];
    }
}
