package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/** Stand-in for Cosmic's data model of a form: one data entity of the main entity type, and the rows of its entries. */
public class FormDataModel implements IDataModel {
    private final FormView view;
    private MainEntityType entityType;
    private DynamicObject dataEntity;
    /**
     * Entry rows live here, apart from the data entity, so getDataEntity() holds none of them; in
     * Cosmic they are collections inside it.
     */
    private final Map<String, List<DynamicObject>> entries = new LinkedHashMap<>();
    private final Map<String, Object> contextVariables = new HashMap<>();
    private boolean dataChanged;

    FormDataModel(FormView view) {
        this.view = view;
    }

    /** New, empty data of the entity type. */
    void createNewData(MainEntityType type) {
        entityType = type;
        dataEntity = new DynamicObject(type);
        entries.clear();
        dataChanged = false;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object old = dataEntity.get(key);
        dataEntity.set(key, value);
        if (!Objects.equals(old, value)) {
            dataChanged = true;
            view.propertyChanged(key);
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        List<DynamicObject> rows = entries.computeIfAbsent(entryKey, k -> new ArrayList<>());
        rows.add(new DynamicObject(new DynamicObjectType(entryKey)));
        dataChanged = true;
        return rows.size() - 1;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return entries.get(entryKey).get(row);
    }

    public Map<String, List<DynamicObject>> getEntries() {
        return entries;
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
