package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/** Stand-in for Cosmic's data model of a form: the values of its fields and the rows of its entries. */
public interface IDataModel {
    Object getValue(String key);

    /** Sets the value; when it changes, the plug-ins hear of it (propertyChanged). */
    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    int createNewEntryRow(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);

    void setDataChanged(boolean dataChanged);
}
