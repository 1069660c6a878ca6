/*
 * Property configuration for this bank version. It ties the configuration to the version id and
 * gives its display name and description. It defines no extra property items.
 */
package kd.ebg.receipt.banks.hbb.dc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.banks.hbb.dc.constant.HbbDcContants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return HbbDcContants.VERSION_ID;
    }

    /**
     * Name and description load the same resource key, so both always show the same text.
     */
    @Override
    public String getConfigName() {
        return ResManager.loadKDString("河北银行直连版", "BankBusinessConfig_0", "ebg-receipt-banks-hbb-dc", new Object[0]);
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("河北银行直连版", "BankBusinessConfig_0", "ebg-receipt-banks-hbb-dc", new Object[0]);
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Returned empty; the capacity of 16 only presizes the list.
        List<PropertyConfigItem> configItemList = new ArrayList<PropertyConfigItem>(16);
        return configItemList;
    }
}
