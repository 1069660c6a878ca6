/*
 * Supplies property settings for the BCS_CMP bank version, exposing only this bank's additional
 * items as its full item list.
 */
package kd.ebg.receipt.banks.bcs.cmp;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        // Matches the version ID registered in BcsCmpMetaDataImpl.
        return "BCS_CMP";
    }

    /**
     * @return 返回所有的配置项
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
