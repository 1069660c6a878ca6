package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for an axis of a chart: its name, type, categories and display settings. */
public class Axis {
    private final String name;
    private final AxisType type;
    private List<String> categorys;
    private final Map<String, Object> props = new LinkedHashMap<>();

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public List<String> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys;
    }

    public void setPropValue(String key, Map<String, Object> value) {
        props.put(key, value);
    }
}
