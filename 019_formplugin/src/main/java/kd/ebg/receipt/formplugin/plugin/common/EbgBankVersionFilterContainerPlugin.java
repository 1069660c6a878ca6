/*
 * Limits the bank-version filters of a list to the versions returned by
 * CommonService.getImplBankVersionIdList. When the F7 picker for bank_version.id opens, a QFilter
 * requiring number to be in that list is added. When the filter container initialises, the combo
 * items of the bank_version.name column are replaced with the matching aqap_bank rows. Both paths
 * call the service again each time, since the plugin keeps no copy of the list.
 */
package kd.ebg.receipt.formplugin.plugin.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.service.CommonService;

/**
 * 银行版本快捷筛选插件
 */
public class EbgBankVersionFilterContainerPlugin extends AbstractListPlugin {
    private CommonService commonService;
    public static final String INIT_CACHE_KEY = "initCacheKey";

    public EbgBankVersionFilterContainerPlugin() {
        this.commonService = SpringContextUtil.getBean(CommonService.class);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if ("bank_version.id".equals(fieldName)){
            List<String> bankVersionIDList = commonService.getImplBankVersionIdList();
            // The picker then shows only aqap_bank rows whose number is in this list.
            args.getQfilters().add(new QFilter("number","in",bankVersionIDList));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        Objects.equals(this.getView().getPageCache().get("initCacheKey"), "YES");
        Iterator filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator();

        while(filterColumns.hasNext()) {
            FilterColumn filterColumn = (FilterColumn)filterColumns.next();
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if (fieldName.equals("bank_version.name")) {
                List<ComboItem> bankVersionItems = this.initBankVersionItemsList();
                List<ComboItem> currencyItems = commonFilterColumn.getComboItems();
                // The column's existing items are dropped before the new list is set.
                currencyItems.clear();
                commonFilterColumn.setComboItems(bankVersionItems);
            }
        }

    }

    protected List<ComboItem> initBankVersionItemsList() {
        List<String> bankVersionIDList = commonService.getImplBankVersionIdList();
        List<ComboItem> items = new ArrayList<>(16);
        String selectProperties = "id, number, name";
        // The two QFilters must both hold, so rows must be in the list, have enable "1" and status
        // "C", and come back ordered by sort_num ascending.
        DynamicObject[] objects = BusinessDataServiceHelper.load(
                "aqap_bank", selectProperties,
                new QFilter[]{new QFilter("number","in",bankVersionIDList), QFilter.of("enable=? and status=?", new Object[]{"1", "C"})},"sort_num asc");
        // When no rows match, the list stays empty and the column offers no choices.
        if (objects != null && objects.length > 0) {
            for(int i = 0; i < objects.length; ++i) {
                DynamicObject cashAcct = objects[i];
                ComboItem item = new ComboItem();
                // The caption shows the bank name, and the value holds the row id as a string.
                item.setCaption(new LocaleString(cashAcct.getString("name")));
                item.setValue(cashAcct.getString("id"));
                items.add(item);
            }
        }

        return items;
    }
}
