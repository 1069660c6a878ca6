package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for Cosmic's metadata service: an entity type is its name. */
public class MetadataServiceHelper {
    public static IDataEntityType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName);
    }
}
