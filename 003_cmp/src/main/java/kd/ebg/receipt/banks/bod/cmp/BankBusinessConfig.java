/*
 * Supplies the receipt property settings for bank version BOD_CMP; the full item list is just the
 * additional bank items from the parent class.
 */
package kd.ebg.receipt.banks.bod.cmp;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/*
 * 推广银行配置
 * */
public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "BOD_CMP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // No other items are merged in, so whatever getBankAddtionalPropertyConfigItems returns is
        // the whole configuration.
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems();
        return bankProp;
    }
}
