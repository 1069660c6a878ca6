package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the listener of a button's clicks. */
public interface ClickListener {
    default void click(EventObject evt) {
    }
}
