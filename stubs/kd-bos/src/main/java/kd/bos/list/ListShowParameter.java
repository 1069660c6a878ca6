package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Stand-in for the parameters Cosmic opens a list with: the entity listed and its filter. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean showApproved = true;
    private boolean multiSelect;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + " list " + billFormId + (listFilterParameter.getFilter() == null ? "" : " where " + listFilterParameter.getFilter());
    }
}
