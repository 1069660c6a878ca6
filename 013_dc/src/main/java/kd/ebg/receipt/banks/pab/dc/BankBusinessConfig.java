/*
 * Supplies the property configuration for the PAB_DC bank version, taking its version ID from
 * Constants.
 */
package kd.ebg.receipt.banks.pab.dc;

import java.util.List;

import kd.ebg.receipt.banks.pab.dc.constants.Constants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 平安银行直联版配置属性
 */
public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return Constants.bankVersionId;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The full item list is exactly the additional items the parent returns; nothing is added
        // here.
        return this.getBankAddtionalPropertyConfigItems();
    }
}
