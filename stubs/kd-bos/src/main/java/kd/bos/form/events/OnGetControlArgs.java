package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

/** Stand-in for the event in which plug-ins may supply the control of a key. */
public class OnGetControlArgs extends EventObject {
    private final String key;
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
