package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** Stand-in for the event in which a form's new data is created. */
public class BizDataEventArgs extends EventObject {
    public BizDataEventArgs(Object source) {
        super(source);
    }
}
