package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

/** Stand-in for a list's filter panel as it is set up: its common (quick) filter columns. */
public class FilterContainerInitEvent {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitEvent(List<FilterColumn> commonFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
