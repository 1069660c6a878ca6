package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

/** Stand-in for a button: the operation it runs and the listeners of its clicks. */
public class Button extends Control {
    private String operationKey;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }
}
