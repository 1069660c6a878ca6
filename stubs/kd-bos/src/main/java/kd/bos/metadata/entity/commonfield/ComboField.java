package kd.bos.metadata.entity.commonfield;

import java.util.List;

/** Stand-in for the designer metadata of a combo field. */
public class ComboField extends Field {

    public void setItems(List<ComboItem> items) {
        props.put("items", items);
    }
}
