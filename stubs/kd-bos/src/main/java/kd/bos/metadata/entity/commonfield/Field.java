package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the designer metadata of a field: its settings. */
public abstract class Field {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public void setId(String id) {
        props.put("id", id);
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setMustInput(boolean mustInput) {
        props.put("mustInput", mustInput);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + props;
    }
}
