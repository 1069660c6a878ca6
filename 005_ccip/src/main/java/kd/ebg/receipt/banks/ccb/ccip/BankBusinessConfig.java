/*
 * Provides the CCB_CCIP property configuration, whose item list is exactly the inherited
 * additional items, and a static check of the isUserNewApi business setting.
 */
package kd.ebg.receipt.banks.ccb.ccip;

import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * ccb定制参数写在这个类里面
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CCB_CCIP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        return list;
    }

    /**
     * Builds the CCB_CCIP business config on each call and returns true only for the exact string
     * "true", so null or "TRUE" gives false.
     */
    public static boolean isUserNewApi() {
        CCBCCIPCommConfig bankBusinessProperties =
            (CCBCCIPCommConfig)EBConfigBuilder.getInstance().buildBusinessConfig(CCBCCIPCommConfig.class, "CCB_CCIP");
        String value = bankBusinessProperties.getIsUserNewApi();
        return Objects.equals(value, "true");

    }

}
