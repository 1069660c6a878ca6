package kd.bos.form.field.events;

/** Stand-in for the listener that filters a base-data field's selection list before it opens. */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
