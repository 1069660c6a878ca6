/*
 * Declares the property configuration for the SPDB_DC bank version, reusing the inherited
 * additional property items as the complete item list without adding any of its own.
 */
package kd.ebg.receipt.banks.spdb.dc;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "SPDB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        return list;
    }
}
