/*
 * Lets users pick banks from a list dialog and records each pick as an enabled bank entry. Toolbar
 * setup orders the tree by sort_num, then number. The add_bank operation opens a list dialog over
 * aqap_bank_list, and its close callback merges the picked rows into aqap_bank. The merge first
 * loads all existing aqap_bank rows keyed by number, plus a map from bank version ID to bank name
 * taken from InfoService. For each picked row it skips entries that are already enabled with
 * status C, updates other existing ones and creates missing ones. It then refreshes the list.
 */
package kd.ebg.receipt.formplugin.plugin.common;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.service.info.InfoService;

/**
 * 添加银行弹出框
 */
public class EbgAddBankListPlugin extends AbstractTreeListPlugin{
    /**
     * Target entity where picked banks are stored; it is also the entity queried for existing
     * rows.
     */
    private static final String ENTITY_KEY_BANK = "aqap_bank";

    private static final String ENTITY_KEY_BANK_LIST = "aqap_bank_list";

    /**
     * Supplies the bank version list used to fill bank_name; it is taken from the Spring context
     * when the plugin is built.
     */
    private InfoService infoService;

    public EbgAddBankListPlugin(){
        this.infoService = SpringContextUtil.getBean(InfoService.class);
    }

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        TreeListModel model = (TreeListModel) getTreeListView().getTreeModel();
        // This query parameter sorts tree nodes by sort_num and breaks ties by number.
        model.getQueryParas().put("order", "sort_num asc, number asc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate= (FormOperate) args.getSource();

        if (StringUtils.equals("add_bank",formOperate.getOperateKey())){//弹出银行列表选择框
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(ENTITY_KEY_BANK_LIST, true, 0, true);
            StyleCss style = new StyleCss();
            style.setWidth("1000");
            style.setHeight("600");
            listShowParameter.getOpenStyle().setInlineStyleCss(style);
            listShowParameter.setCaption(ResManager.loadKDString("银行新增启用","EbgAddBankListPlugin_0","ebg-receipt-formplugin",new Object[0]));
            // closedCallBack does not check this action id, so any child that returns a
            // ListSelectedRowCollection goes through the merge.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "test"));
            getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // A null or any other return value fails this check, so nothing is saved or refreshed.
        if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
            //获取选中数据，并保存到银行基础资料中
            ListSelectedRowCollection selectCollections = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            //查询已有的银行
            Map<String, DynamicObject> map = getExistingBankVersionMap();
            // Both lookups run once per callback, before the loop, not once per row.
            Map<String, String> bankNameMap = getBankNameMap();
            for (ListSelectedRow row : selectCollections) {
                    String number = row.getNumber();
                    String name = row.getName();
                    // This is null when InfoService has no version with this number, and that null
                    // is then written to bank_name.
                    String bankName = bankNameMap.get(number);
                    DynamicObject bankVersionData = map.get(number);
                    if (bankVersionData != null) {
                        // Only rows with enable "1" and status "C" are skipped; a row with enable
                        // "1" and status "B", for example, is still rewritten.
                        if ("1".equals(bankVersionData.get("enable")) && "C".equals(bankVersionData.get("status"))) {
                            //不做处理
                            continue;
                        }
                        update(bankVersionData, number, name, bankName);
                    } else {
                        save(number, name, bankName);
                    }
            }
            getView().invokeOperation("refresh");
        }
    }


    DynamicObjectCollection getExistingBankVersionDatas() {
        // Plain query with no filters, so every aqap_bank row is read.
        return QueryServiceHelper.query(ENTITY_KEY_BANK, "id, number, name, bank_name, status, enable",  new QFilter[0]);
    }

    Map<String, DynamicObject> getExistingBankVersionMap() {
        DynamicObjectCollection bankVersionDatas = getExistingBankVersionDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        // If two rows share a number, the later one wins in the map.
        bankVersionDatas.stream().forEach((bankVersionData) -> {
            map.put((String) bankVersionData.get("number"), bankVersionData);
        });
        return map;
    }

    Map<String, String> getBankNameMap() {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(8);

        List<BankVersionInfo> bankVersionInfos = infoService.getBankVersionInfoList();

        // Keyed by bank version ID, which is matched against the picked row's number; when IDs
        // repeat, the last name is kept.
        bankVersionInfos.stream().forEach((bankVersionInfo -> {
            map.put(bankVersionInfo.getBankVersionID(), bankVersionInfo.getBankName());
        }));
        return map;
    }

    void save(String number, String name, String bankName) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BANK);
        dataEntity.set("status", "C");
        dataEntity.set("enable", "1");
        dataEntity.set("number", number);
        dataEntity.set("name", name);
        dataEntity.set("bank_name", bankName);
        // New rows are saved through the save operation with saveOperate.
        SaveServiceHelper.saveOperate(ENTITY_KEY_BANK, new DynamicObject[]{dataEntity}, OperateOption.create());
    }

    void update(DynamicObject bankVersionData, String number, String name, String bankName) {
        bankVersionData.set("number", number);
        bankVersionData.set("name", name);
        bankVersionData.set("status", "C");
        bankVersionData.set("enable", "1");
        bankVersionData.set("bank_name", bankName);
        // Existing rows are written with SaveServiceHelper.save, using the row's own entity type,
        // instead of saveOperate.
        SaveServiceHelper.save(bankVersionData.getDataEntityType(), new DynamicObject[]{bankVersionData});
    }

}
