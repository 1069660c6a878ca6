package kd.ebg.egf.common.framework.conf;

import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;

/** Stand-in for EBG's factory of bank login settings. */
public class BankLoginConfigUtil {

    public static BankLoginConfig getBankLoginConfig(String key, String name) {
        return getBankLoginConfig(key, name, "", false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue) {
        return getBankLoginConfig(key, name, defaultValue, false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue) {
        return getBankLoginConfig(key, name, defaultValue, false, false).setDesc(desc);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly) {
        return getBankLoginConfig(key, name, defaultValue, readOnly, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly, boolean nullable) {
        BankLoginConfigKey configKey = new BankLoginConfigKey();
        configKey.setBankConfigId(key);
        BankLoginConfig config = new BankLoginConfig();
        config.setKey(configKey);
        config.setBankConfigName(name);
        config.setBankConfigValue(defaultValue);
        config.setReadOnly(readOnly);
        config.setNullable(nullable);
        return config;
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable, boolean password) {
        BankLoginConfig config = getBankLoginConfig(key, name, defaultValue, readOnly, nullable);
        return password ? config.set2password() : config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name) {
        return getMlBankLoginConfig(key, name, "", false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue) {
        return getMlBankLoginConfig(key, name, defaultValue, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable) {
        BankLoginConfig config = getBankLoginConfig(key, name.loadKDString(), defaultValue, readOnly, nullable);
        config.setMlBankConfigName(name);
        return config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue) {
        return getMlBankLoginConfig(key, name, defaultValue, false, false).setDesc(desc);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable) {
        return getMlBankLoginConfig(key, name, defaultValue, readOnly, nullable).setDesc(desc);
    }

    /** A choice among {@code sourceValues}, shown as {@code sourceNames}. */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> sourceNames, List<String> sourceValues,
                                                       String defaultValue, boolean readOnly, boolean nullable, boolean password) {
        BankLoginConfig config = getMlBankLoginConfig(key, name, desc, defaultValue, readOnly, nullable);
        config.setInputType(ConfigInputType.SELECT.getInputType());
        config.setMlSourceNames(sourceNames);
        config.setSourceValues(sourceValues);
        return password ? config.set2password() : config;
    }

    /** A choice among {@code sourceValues}, shown as {@code sourceNames}, with one description line per choice. */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, List<MultiLangEnumBridge> descs,
                                                       List<String> sourceValues, List<MultiLangEnumBridge> sourceNames,
                                                       String defaultValue, boolean readOnly, boolean nullable, boolean password) {
        BankLoginConfig config = getMlBankLoginConfig(key, name, defaultValue, readOnly, nullable);
        config.setMlDescs(descs);
        config.setInputType(ConfigInputType.SELECT.getInputType());
        config.setMlSourceNames(sourceNames);
        config.setSourceValues(sourceValues);
        return password ? config.set2password() : config;
    }
}
