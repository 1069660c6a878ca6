/*
 * Answers queries by loading whole rows from the ORM store and copying each aliased path onto
 * them; unlike Cosmic's QueryServiceHelper, whose rows hold only the selected fields under their
 * aliases, these rows keep every entity field as well.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Stand-in for Cosmic's queries, over the H2 store of {@link ORM}. */
public class QueryServiceHelper {
    private static final Pattern SUM = Pattern.compile("(?i)sum\\((.+)\\)");

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return select(entityName, ORM.load(entityName, filters, null, 0, 0), selectFields);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return select(entityName, ORM.load(entityName, filters, orderBy, 0, 0), selectFields);
    }

    /**
     * Whole rows, each "path as alias" of the selection also set under its alias; a selection of "sum(field) as alias"
     * gives one row of the sums.
     */
    private static DynamicObjectCollection select(String entityName, DynamicObject[] rows, String selectFields) {
        DynamicObject sums = null;
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            if (parts.length < 2) {
                continue;
            }
            Matcher sum = SUM.matcher(parts[0]);
            if (sum.matches()) {
                sums = sums == null ? new DynamicObject(new DynamicObjectType(entityName)) : sums;
                long total = 0;
                for (DynamicObject row : rows) {
                    total += row.getLong(sum.group(1));
                }
                sums.set(parts[1], total);
            } else if (!parts[0].equalsIgnoreCase(parts[1]) && !parts[0].toLowerCase().startsWith("distinct(")) {
                for (DynamicObject row : rows) {
                    row.set(parts[1], row.get(parts[0]));
                }
            }
        }
        return new DynamicObjectCollection(sums == null ? Arrays.asList(rows) : Collections.singletonList(sums));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return ORM.count(entityName, filters) > 0;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = ORM.load(entityName, filters, orderBy, 0, 0);
        return DataSet.of(Arrays.asList(rows), selectFields);
    }
}
