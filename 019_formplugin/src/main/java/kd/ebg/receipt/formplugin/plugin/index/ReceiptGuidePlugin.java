/*
 * Routes the guide page's shortcut operations to other pages. Before an operation runs, its key is
 * matched against six fixed keys, and the matching page opens in a new main tab. The receipt
 * configuration key opens a single form in edit status, and the other keys open list pages. Some
 * lists use their own list shell instead of the default. A key that matches none of them opens
 * nothing, and the operation itself is never cancelled here.
 */
package kd.ebg.receipt.formplugin.plugin.index;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;

public class ReceiptGuidePlugin extends AbstractBillPlugIn {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes every operation reaching this plugin comes from a FormOperate; any
        // other source type would throw ClassCastException.
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("show_receipt_config".equals(formOperate.getOperateKey())) {
            this.showFormPage("receipt_bank_business");
        } else if ("show_download_task".equals(formOperate.getOperateKey())) {
            this.showListPage("receipt_download_task");
        } else if ("show_receipt_result".equals(formOperate.getOperateKey())) {
            this.showListPage("receipt_result");
        } else if ("show_receipt_stats".equals(formOperate.getOperateKey())) {
            this.showListPage("receipt_stats_by_ac_day");
        } else if ("show_schedule".equals(formOperate.getOperateKey())) {
            this.showListPage("sch_schedule", "bos_treelist");
        } else if ("show_receipt_front_config".equals(formOperate.getOperateKey())) {
            this.showListPage("receipt_bank_login", "aqap_bos_templatetree_hid");
        }
    }

    public void showListPage(String entityKey) {
        // Most lists use the standard "bos_list" shell, so only the tree-style targets need the
        // two-argument overload.
        this.showListPage(entityKey, "bos_list");
    }

    /**
     * formId is the list shell page and entityKey is the bill whose records it shows; for example,
     * "show_schedule" shows "sch_schedule" inside "bos_treelist".
     */
    public void showListPage(String entityKey, String formId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        showParameter.setBillFormId(entityKey);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    public void showFormPage(String entityKey) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(entityKey);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }

}
