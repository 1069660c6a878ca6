package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for a custom event sent to a form. */
public class CustomEventArgs extends EventObject {
    private final String key;

    public CustomEventArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
