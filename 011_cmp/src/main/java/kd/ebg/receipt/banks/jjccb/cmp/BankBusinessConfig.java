/*
 * Supplies the property configuration for bank version JJCCB_CMP, returning only the bank's
 * additional property items as the complete item list.
 */
package kd.ebg.receipt.banks.jjccb.cmp;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 九江银行推广版
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "JJCCB_CMP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
