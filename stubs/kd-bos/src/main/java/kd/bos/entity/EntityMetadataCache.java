package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for Cosmic's metadata cache: an entity type is its name. */
public class EntityMetadataCache {
    /**
     * A new type on every call in this stub, whereas Cosmic returns the cached MainEntityType of
     * the entity.
     */
    public static DynamicObjectType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName);
    }
}
