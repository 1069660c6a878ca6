package kd.bos.metadata.form.control;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/** Stand-in for the designer metadata of a field control: its look and the field it edits. */
public class FieldAp extends ControlAp {
    private Field field;

    public void setId(String id) {
        props.put("id", id);
    }

    public void setBackColor(String backColor) {
        props.put("backColor", backColor);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        props.put("fireUpdEvt", fireUpdEvt);
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
        props.put("field", field);
    }

    public void setLock(String lock) {
        props.put("lock", lock);
    }

    public void setCtlTips(Tips tips) {
        props.put("ctlTips", tips);
    }

    public void setMask(String mask) {
        props.put("mask", mask);
    }

    @Override
    protected Control newControl() {
        // This stub gives a TextEdit for every field, whatever the type of the field set with
        // setField. In Cosmic the runtime edit follows the field's type, so a decimal field gets a
        // decimal edit, for example.
        return new TextEdit();
    }
}
