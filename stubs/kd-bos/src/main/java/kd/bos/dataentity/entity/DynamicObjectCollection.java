package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Cosmic's collection of entity rows. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }
}
