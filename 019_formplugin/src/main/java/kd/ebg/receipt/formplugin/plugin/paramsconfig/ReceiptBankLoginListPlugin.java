/*
 * Limits the front-end machine list (entity receipt_bank_login) to enabled rows with config type 0
 * whose group number is one of the known bank version IDs, and guards the list's new and delete
 * operations. The bank version IDs come from InfoService each time the filter is built. For new,
 * the focused node of the left tree decides whether the operation may go on. For delete, each
 * selected number is checked against EbcBankAcntRepository for linked bank accounts, and if none
 * is found the record is removed through DeleteServiceHelper.
 */
package kd.ebg.receipt.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgAddBankListPlugin;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.receipt.formplugin.service.info.InfoService;

public class ReceiptBankLoginListPlugin extends EbgAddBankListPlugin implements BeforeF7SelectListener {
    private static final String ENTITY_KEY = "receipt_bank_login";
    /**
     * Both services are looked up in the Spring context when the plugin instance is created, not
     * on each event.
     */
    private EbcBankAcntRepository ebcBankAcntRepository =SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class) ;

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // Collects only the version IDs so they can feed an "in" filter. The list starts with
        // capacity 16 and grows if more versions come back.
        List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
        List<String> bankVersionIDList = new ArrayList<>(16);
        for (BankVersionInfo bankVersionInfo : bankVersionList) {
            bankVersionIDList.add(bankVersionInfo.getBankVersionID());
        }

        // 显示对应的前置机数据
        e.getQFilters().add(new QFilter("config_type", "=", "0"));
        // Keeps only machines whose group number is one of the collected bank version IDs.
        e.getQFilters().add(new QFilter("group.number", "in", bankVersionIDList));
        e.getQFilters().add(new QFilter("enable", "=", "1"));
        e.getQFilters().add(new QFilter("config_type", "=", "0"));
    }


    /**
     * Satisfies the BeforeF7SelectListener contract without changing any lookup.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // For "new", the focused tree node must be a bank node. If its text equals the localized
        // "全部" (all) root label, a tip is shown and the operation is cancelled, so no record is
        // added without a bank group.
        if(StringUtils.equals("new", formOperate.getOperateKey())){
            TreeView treeView =(TreeView)this.getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = (String)focusNode.get("text");
            if(ResManager.loadKDString("全部","ReceiptBankLoginListPlugin_0","ebg-receipt-formplugin",new Object[0]).equals(text)){
                this.getView().showTipNotification(ResManager.loadKDString("请在左侧选择对应的银行节点。","ReceiptBankLoginListPlugin_1","ebg-receipt-formplugin",new Object[0]));
                args.setCancel(true);
                return;
            }
        }else if(StringUtils.equals("delete", formOperate.getOperateKey())){
            // For "delete", every selected row is checked before the platform delete runs.
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    String bankLogin = (String) selectedRow.getNumber();
                    // The row's number is the bank login key. Any linked bank account blocks
                    // deletion of that machine and cancels the operation with a tip naming it.
                    if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLogin)) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("删除前置机%s失败，请先删除关联的银行账号。","ReceiptBankLoginListPlugin_4","ebg-receipt-formplugin",new Object[0]), bankLogin));
                        args.setCancel(true);
                        return;
                    }
                    // The matching record is deleted here by number, inside the loop over the
                    // selected rows.
                    DeleteServiceHelper.delete(ENTITY_KEY, new QFilter("number", "=", bankLogin).toArray());
                });
            }
        }
    }

}
