/*
 * Property configuration for the ICBCSG_DC bank version, whose full item list is just the bank's
 * additional property items.
 */
package kd.ebg.receipt.banks.icbcsg.dc;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "ICBCSG_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Base property items are not merged in here.
        return this.getBankAddtionalPropertyConfigItems();
    }
}
