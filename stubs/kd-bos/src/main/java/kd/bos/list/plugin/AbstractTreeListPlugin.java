package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

/** Stand-in for Cosmic's base of plug-ins of a list with a group tree on the left. */
public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public void initTreeToolbar(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public ITreeListView getTreeListView() {
        return (ITreeListView) getView();
    }
}
