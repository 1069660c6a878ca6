/*
 * Supplies the property configuration for the TLYH_DC bank version. It reports that version ID
 * from the shared constants and declares no configurable property items, so the list it returns is
 * always empty.
 */
package kd.ebg.receipt.banks.tlyh.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.tlyh.dc.constants.TLYHDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return TLYHDcConstants.BANK_VERSION;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> items = Lists.newArrayList();
        return items;
    }
}
