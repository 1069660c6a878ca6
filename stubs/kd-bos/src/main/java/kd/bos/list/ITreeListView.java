package kd.bos.list;

import kd.bos.form.IFormView;
import kd.bos.mvc.list.TreeListModel;

/** Stand-in for Cosmic's view of a list with a group tree. */
public interface ITreeListView extends IFormView {
    TreeListModel getTreeModel();
}
