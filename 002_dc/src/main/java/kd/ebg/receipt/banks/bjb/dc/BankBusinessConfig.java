/*
 * Ties this bank's property configuration to the BJB_DC version ID and supplies no configurable
 * property items, so there are no bank-specific settings to edit.
 */
package kd.ebg.receipt.banks.bjb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.bjb.dc.constants.Constants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return Constants.BANK_VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new empty list is built on every call, so callers always get zero items.
        return Lists.newArrayList();
    }

}
