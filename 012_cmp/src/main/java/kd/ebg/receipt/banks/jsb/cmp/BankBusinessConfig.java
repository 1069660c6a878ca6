/*
 * Supplies the receipt property configuration for the JSB_CMP bank version. The full item list is
 * just the bank's additional property items.
 */
package kd.ebg.receipt.banks.jsb.cmp;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return Constant.VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {

        return getBankAddtionalPropertyConfigItems();
    }

}
