package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

/**
 * Stand-in for Cosmic's entity row. Field names are case-insensitive. A reference field holds the referred row;
 * a row read from the store holds the referred id until the field is first read. "a.b" reads field b of reference a.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> refEntities = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /**
     * The key is always the field id in this stub, whatever the entity; the platform's row reads
     * the primary-key property of its entity type.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public Map<String, Object> values() {
        return values;
    }

    public Map<String, String> refEntities() {
        return refEntities;
    }

    public Object get(String name) {
        String key = name.trim().toLowerCase();
        int dot = key.indexOf('.');
        if (dot > 0 && !values.containsKey(key)) {
            Object ref = get(key.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(key.substring(dot + 1)) : null;
        }
        Object value = values.get(key);
        String refEntity = refEntities.get(key);
        if (refEntity != null && value != null && !(value instanceof DynamicObject)) {
            value = ORM.loadById(refEntity, ((Number) value).longValue());
            values.put(key, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        String key = name.trim().toLowerCase();
        refEntities.remove(key);
        values.put(key, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || Boolean.parseBoolean(value.toString().trim()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value == null || value.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? new Date(((Date) value).getTime()) : null;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
