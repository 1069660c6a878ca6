package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the main entity type of a form: its name and the properties registered on it. */
public class MainEntityType extends DynamicObjectType implements Cloneable {
    private Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public void registerSimpleProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }
}
