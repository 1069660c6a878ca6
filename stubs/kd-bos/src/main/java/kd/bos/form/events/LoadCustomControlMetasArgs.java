package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the event in which plug-ins may add control metadata before a form is built. */
public class LoadCustomControlMetasArgs extends EventObject {
    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }
}
