package kd.bos.dataentity.metadata;

/** Stand-in for Cosmic's entity type: an entity is known by its name. */
public interface IDataEntityType {
    String getName();

    /**
     * Always receipt in this stub, for every entity; in Cosmic the route key comes from the
     * entity's metadata.
     */
    default String getDBRouteKey() {
        return "receipt";
    }
}
