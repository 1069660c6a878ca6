package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/** Stand-in for the designer metadata of a control: its settings as the page receives them, and its run-time control. */
public abstract class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public String getKey() {
        return (String) props.get("key");
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setName(LocaleString name) {
        props.put("name", name);
    }

    public void setStyle(Style style) {
        props.put("style", style);
    }

    public void setVisible(String visible) {
        props.put("visible", visible);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(props);
    }

    /** The control the view runs; run-time keys are lower case. */
    public Control buildRuntimeControl() {
        Control control = newControl();
        control.setKey(getKey().toLowerCase(Locale.ENGLISH));
        return control;
    }

    protected abstract Control newControl();
}
