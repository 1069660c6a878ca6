package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.mvc.list.TreeListModel;

/** Stand-in for the event in which plug-ins add filters to the group tree; its source is the tree model. */
public class BuildTreeListFilterEvent extends EventObject {
    public BuildTreeListFilterEvent(TreeListModel source) {
        super(source);
    }
}
