/*
 * Restricts the group tree of a template base-data list so that it shows only nodes whose number
 * is a bank version ID reported by InfoService. The IDs are fetched again each time the tree
 * filter is built.
 */
package kd.ebg.receipt.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.TemplateGroupBaseDataPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.service.info.InfoService;

public class ReceiptTemplateGroupPlugin extends TemplateGroupBaseDataPlugin{

    private InfoService infoService;


    public ReceiptTemplateGroupPlugin() {
        // The service is resolved from the Spring context once, in the constructor.
        this.infoService = SpringContextUtil.getBean(InfoService.class);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        ITreeListView treeView = this.getTreeListView();
        // The filter is added only when a tree list view exists. Without one, the base filter from
        // the superclass stays as it is.
        if(treeView !=null) {
            // The version IDs gathered here become the "in" list for the tree's number field.
            List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
            List<String> bankVersionIDList = new ArrayList<>(16);
            for (BankVersionInfo bankVersionInfo : bankVersionList) {
                bankVersionIDList.add(bankVersionInfo.getBankVersionID());
            }

            ((TreeListModel) e.getSource()).getTreeFilter().add(new QFilter("number", "in", bankVersionIDList));
        }
    }
}
