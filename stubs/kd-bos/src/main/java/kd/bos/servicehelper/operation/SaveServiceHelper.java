package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

/** Stand-in for Cosmic's save service, over the H2 store of {@link ORM}. */
public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            ORM.save(row);
        }
        return dataEntities;
    }

    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        for (Object row : dataEntities) {
            ORM.save((DynamicObject) row);
        }
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    public static OperationResult saveOperate(String entityName, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject row : dataEntities) {
            ORM.save(row);
            // Every row counts as saved: no validation or operation plug-ins run, unlike the
            // platform save operation, which can reject rows.
            result.getSuccessPkIds().add(row.getPkValue());
        }
        return result;
    }
}
