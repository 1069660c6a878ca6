package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Stand-in for Cosmic's queries, over the H2 store of {@link ORM}. */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(Arrays.asList(ORM.load(entityName, filters, null, 0, 0)));
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new DynamicObjectCollection(Arrays.asList(ORM.load(entityName, filters, orderBy, 0, 0)));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return ORM.count(entityName, filters) > 0;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = ORM.load(entityName, filters, orderBy, 0, 0);
        return DataSet.of(Arrays.asList(rows), selectFields);
    }
}
