package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in for the model of a list's group tree: the group entity, the query parameters and the filters of its nodes. */
public class TreeListModel {
    private final String groupEntity;
    private final Map<String, Object> queryParas = new HashMap<>();
    private final List<QFilter> treeFilter = new ArrayList<>();

    public TreeListModel(String groupEntity) {
        this.groupEntity = groupEntity;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }

    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }

    /** The nodes under the root: the rows of the group entity that pass the filters, in the order of the query parameters. */
    public DynamicObject[] getNodes() {
        return BusinessDataServiceHelper.load(groupEntity, "id, number, name", treeFilter.toArray(new QFilter[0]),
                (String) queryParas.get("order"));
    }
}
