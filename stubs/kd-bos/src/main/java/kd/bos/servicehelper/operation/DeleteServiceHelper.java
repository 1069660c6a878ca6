package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Stand-in for Cosmic's delete service, over the H2 store of {@link ORM}. */
public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return ORM.delete(entityName, filters);
    }

    public static int delete(IDataEntityType type, Object[] pks) {
        return ORM.deleteByIds(type.getName(), pks);
    }
}
