package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for Cosmic's list view: the rows of the list's entity that pass the plug-ins' filters, the rows the user
 * selected, the filter panel and, for a tree list, the group tree on the left (control "treeview").
 */
public class ListView extends FormView implements ITreeListView {
    private final TreeListModel treeModel;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    /** A list of the parameter's entity; {@code groupEntity} is the entity of the group tree, null for a plain list. */
    public ListView(ListShowParameter parameter, Map<String, Class<? extends Control>> controlTypes, String groupEntity) {
        super(parameter, controlTypes);
        this.treeModel = groupEntity == null ? null : new TreeListModel(groupEntity);
    }

    @Override
    public ListShowParameter getFormShowParameter() {
        return (ListShowParameter) super.getFormShowParameter();
    }

    @Override
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    /** Opens the list: listeners, the group tree, and the filter panel of these columns. */
    public void open(List<FilterColumn> filterColumns) {
        fire(IFormPlugin.class, p -> p.registerListener(new EventObject(this)));
        if (treeModel != null) {
            fire(AbstractTreeListPlugin.class, p -> p.initTreeToolbar(new EventObject(this)));
            fire(AbstractTreeListPlugin.class, p -> p.buildTreeListFilter(new BuildTreeListFilterEvent(treeModel)));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent(filterColumns));
        fire(AbstractListPlugin.class, p -> p.filterContainerInit(args));
    }

    /** The rows the list shows: those that pass the plug-ins' filters, the list's filter and the focused tree node. */
    public DynamicObject[] getRows() {
        SetFilterEvent event = new SetFilterEvent();
        fire(AbstractListPlugin.class, p -> p.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.add(getFormShowParameter().getListFilterParameter().getFilter());
        TreeView tree = getControl("treeview");
        Object group = tree == null || tree.getTreeState().getFocusNode() == null ? null : tree.getTreeState().getFocusNode().get("id");
        if (group != null) {
            filters.add(new QFilter("group", "=", group));
        }
        return BusinessDataServiceHelper.load(getFormShowParameter().getBillFormId(), "*", filters.toArray(new QFilter[0]));
    }

    /** The user selects these rows (each given by id or number). */
    public void select(List<String> keys) {
        for (DynamicObject row : getRows()) {
            if (keys.contains(row.getString("id")) || keys.contains(row.getString("number"))) {
                selectedRows.add(new ListSelectedRow(row.getPkValue(), row.getString("number"), row.getString("name")));
            }
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** A list's delete removes the selected rows; its new opens the entity's form to add one. */
    @Override
    protected void operate(String operateKey) {
        if ("delete".equals(operateKey)) {
            List<Object> ids = new ArrayList<>();
            selectedRows.forEach(row -> ids.add(row.getPrimaryKeyValue()));
            ORM.deleteByIds(getFormShowParameter().getBillFormId(), ids.toArray());
        } else if ("new".equals(operateKey)) {
            BaseShowParameter form = new BaseShowParameter();
            form.setFormId(getFormShowParameter().getBillFormId());
            form.setStatus(OperationStatus.ADDNEW);
            form.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(form);
        }
    }
}
