package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

/** Stand-in for the designer metadata of an integer field. */
public class IntegerField extends Field {

    public void setZeroShow(boolean zeroShow) {
        props.put("zeroShow", zeroShow);
    }

    public void setDataScope(String dataScope) {
        props.put("dataScope", dataScope);
    }

    public void setDefValue(BigDecimal defValue) {
        props.put("defValue", defValue);
    }
}
