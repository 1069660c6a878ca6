/*
 * Gathers bank, version, business and property-configuration metadata into plain info objects and
 * publishes them as five named details of an Info.Builder. The first contribute call triggers
 * initInfos. It walks each bank, then each of its versions, to build login entries, property
 * settings and business implementation entries. After that it adds every global business meta and
 * every global property configuration. Double-checked locking on a volatile flag keeps a completed
 * build from running again. Every later call hands the same lists and map to the builder.
 */
package kd.ebg.receipt.common.framework.info;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.common.framework.frame.AtomicBizMeta;
import kd.ebg.receipt.common.framework.frame.Bank;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FrameworkInfoContributor implements InfoContributor {
    @Autowired
    private BankBundleManager bankBundleManager;
    @Autowired
    private GlobalPropertyConfig globalPropertyConfig;
    /**
     * Each BankInfo here owns its own version list, and those same BankVersionInfo objects also
     * appear flattened in infoBankVersions.
     */
    private List<BankInfo> infoBanks;
    private List<BankVersionInfo> infoBankVersions;
    private List<BizInfo> infoBizs;
    /**
     * Holds the per-version configurations first, then the global ones, with no de-duplication, so
     * one configuration ID can appear more than once.
     */
    private List<PropertyConfigInfo> infoPropertyConfigs;
    /**
     * Keyed by bankVersionID; HashMap put means a later version with an equal ID replaces the
     * earlier entry.
     */
    private Map<String, List<BankLoginInfo>> infoBankLogins;

    /**
     * Volatile so that a thread reading true also sees every field written before the flag was set
     * at the end of initInfos.
     */
    private volatile boolean inited = false;

    @Override
    public void contribute(Info.Builder builder) {
        // Unlocked fast path; initInfos checks the flag again under the lock, so concurrent first
        // calls build only once.
        if (!inited){
            initInfos();
        }
        // The builder receives the live lists and map, not copies.
        builder.withDetail("banks", infoBanks);
        builder.withDetail("bankVersions", infoBankVersions);
        builder.withDetail("bizMetas", infoBizs);
        builder.withDetail("propertyConfigs", infoPropertyConfigs);
        builder.withDetail("bankLogins", infoBankLogins);
    }

    private synchronized void initInfos() {
        // A thread that waited on the lock while another built the data finds the flag true here
        // and skips the rebuild.
        if (!inited){
            Collection<Bank> banks = bankBundleManager.getBanks();
            // This manager-wide version collection only sizes the flat list; the version objects
            // themselves are read from each bank's own list below.
            Collection<BankVersion> bankVersions = bankBundleManager.getBankVersions();
            Collection<AtomicBizMeta> bizMetas = bankBundleManager.getBizMetas();
            Collection<PropertyConfig> propertyConfigs = globalPropertyConfig.getPropertyConfigList();
            infoBanks = new ArrayList<>(banks.size());
            infoBankVersions = new ArrayList<>(bankVersions.size());
            infoBizs = new ArrayList<>(bizMetas.size());
            // 16 and 8 are only starting capacities; the list and map grow as entries are added.
            infoPropertyConfigs = new ArrayList<>(16);
            infoBankLogins = Maps.newHashMapWithExpectedSize(8);
            for (Bank bank : banks) {
                BankInfo bankInfo = new BankInfo();
                // The object is added before it is filled; this order is harmless because the list
                // holds the same reference.
                infoBanks.add(bankInfo);
                bankInfo.setBankName(bank.getBankName());
                bankInfo.setBankShortName(bank.getBankShortName());
                bankInfo.setBankDescription(bank.getBankDescription());
                bankInfo.setBankNameKeyWords(bank.getBankNameKeyWords());
                List<BankVersion> bankVersionList = bank.getBankVersions();
                List<BankVersionInfo> tempBankVersionInfos = new ArrayList<>(bankVersionList.size());
                bankInfo.setVersionInfos(tempBankVersionInfos);
                for (BankVersion version : bankVersionList) {
                    BankVersionInfo info = new BankVersionInfo();
                    tempBankVersionInfos.add(info);
                    info.setBankVersionID(version.getBankVersionID());
                    info.setBankVersionName(version.getBankVersionName());
                    info.setBankName(version.getBankName());
                    info.setAvailable(version.isAvailable());
                    info.setVersion(version.getVersion());
                    info.setConcurrentCount(version.getConcurrentCount());
                    info.setSupportReconciliation(version.isSupportReconciliation());
                    info.setReconciliationOfAccNo(version.isReconciliationOfAccNo());
                    //登录配置
                    List<BankLoginConfig> configs = version.getBankLoginConfigs();
                    List<BankConfig> bankConfigs = version.getBankConfigs();
                    List<BankLoginInfo> loginInfos = new ArrayList<>(configs.size());
                    for (BankLoginConfig config : configs) {
                        BankLoginInfo loginInfo = new BankLoginInfo();
                        loginInfos.add(loginInfo);
                        loginInfo.setBankConfigId(config.getKey().getBankConfigId());
                        loginInfo.setBankConfigName(config.getBankConfigName());
                        loginInfo.setBankConfigValue(config.getBankConfigValue());
                        loginInfo.setNullable(config.getNullable());
                        loginInfo.setReadOnly(config.getReadOnly());
                        loginInfo.setInputType(config.getInputType());
                        loginInfo.setBankConfig(false);
                        loginInfo.setDesc(config.getDesc());
                        loginInfo.setType(config.getType());
                        loginInfo.setSourceValues(config.getSourceValues());
                        loginInfo.setSourceNames(config.getSourceNames());
                        loginInfo.setMaxLength(config.getMaxLength());
                        loginInfo.setMinValueNum(config.getMinValueNum());
                        loginInfo.setMaxValueNum(config.getMaxValueNum());
                        loginInfo.setMlBankConfigName(config.getMlBankConfigName());
                        // A single multilingual description takes precedence and is wrapped in a
                        // one-element list; otherwise the list form is used as is and may be null.
                        if (config.getMlDesc() != null) {
                            List mlDesc = new ArrayList<>(1);
                            mlDesc.add(config.getMlDesc());
                            loginInfo.setMlDesc(mlDesc);
                        } else {
                            loginInfo.setMlDesc(config.getMlDescs());
                        }
                        loginInfo.setMlSourceNames(config.getMlSourceNames());

                    }
                    for (BankConfig config : bankConfigs) {
                        BankLoginInfo loginInfo = new BankLoginInfo();
                        loginInfos.add(loginInfo);
                        loginInfo.setBankConfigId(config.getKey().getBankConfigId());
                        loginInfo.setBankConfigName(config.getBankConfigName());
                        loginInfo.setBankConfigValue(config.getBankConfigValue());
                        // Bank config entries copy only ID, name, value and input type, are fixed
                        // as nullable and editable, and leave every other field at its default.
                        loginInfo.setNullable(true);
                        loginInfo.setReadOnly(false);
                        loginInfo.setInputType(config.getInputType());
                        loginInfo.setBankConfig(true);
                    }
                    info.setLogins(loginInfos);
                    // The same list object is shared by the version info and this map.
                    infoBankLogins.put(info.getBankVersionID(), loginInfos);
                    //属性化参数配置
                    PropertyConfig propertyConfig = version.getPropertyConfig();
                    PropertyConfigInfo infoPropertyConfig = new PropertyConfigInfo();
                    info.setPropertyConfigInfo(infoPropertyConfig);
                    infoPropertyConfig.setPropertyConfigID(propertyConfig.getPropertyConfigID());
                    infoPropertyConfig.setConfigName(propertyConfig.getConfigName());
                    infoPropertyConfig.setPropertyName(propertyConfig.getPropertyName().name());
                    infoPropertyConfig.setConfigDesc(propertyConfig.getConfigDesc());

                    List<PropertyConfigItem> configItems = propertyConfig.getAllPropertyConfigItems();
                    List<PropertyConfigItemInfo> itemInfos = new ArrayList<>(configItems.size());
                    infoPropertyConfig.setConfigItems(itemInfos);
                    // The per-item copy here repeats the one in the global loop below, so a field
                    // added to one loop must also be added to the other.
                    for (PropertyConfigItem item : configItems) {
                        PropertyConfigItemInfo itemInfo = new PropertyConfigItemInfo();
                        itemInfos.add(itemInfo);
                        itemInfo.setKey(item.getKey());
                        itemInfo.setName(item.getName());
                        itemInfo.setDesc(item.getDesc());
                        itemInfo.setMinValueNum(item.getMinValueNum());
                        itemInfo.setMaxValueNum(item.getMaxValueNum());
                        itemInfo.setSourceNames(item.getSourceNames());
                        itemInfo.setSourceValues(item.getSourceValues());
                        itemInfo.setDefaultValues(item.getDefaultValues());
                        itemInfo.setReadonly(item.isReadonly());
                        itemInfo.setAccNo(item.isAccNo());
                        itemInfo.setType(item.getType());
                        itemInfo.setMustInput(item.isMustInput());
                        itemInfo.setInputType(item.getInputType());
                        itemInfo.setMlName(item.getMlName());
                        itemInfo.setMlDesc(item.getMlDesc());
                        itemInfo.setMlSourceNames(item.getMlSourceNames());
                        itemInfo.setMlDefaultValues(item.getMlDefaultValues());
                    }
                    infoPropertyConfigs.add(infoPropertyConfig);

                    //业务-实现信息
                    List<BizInfo> infoBizs = new ArrayList<>(16);
                    info.setInfoBizs(infoBizs);
                    Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMaps = version.getImplMap();
                    for (Map.Entry<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> entry : implMaps.entrySet()) {
                        Class<? extends IBankServiceDesc> bizInterfaceClass = entry.getKey();
                        List<Class<? extends IBankService>> implClasses = entry.getValue();

                        // Linear lookup by interface class; an entry whose interface has no
                        // matching meta is skipped without producing any BizInfo.
                        AtomicBizMeta atomicBizMeta = getBizMeta(bizMetas, bizInterfaceClass);
                        if (Objects.nonNull(atomicBizMeta)){
                            BizInfo bizInfo = new BizInfo();
                            infoBizs.add(bizInfo);
                            bizInfo.setBizInterfaceClassName(atomicBizMeta.getBizInterface().getName());
                            bizInfo.setBizName(atomicBizMeta.getBizName());
                            bizInfo.setSubBizName(atomicBizMeta.getSubBizName());
                            bizInfo.setBizDesc(atomicBizMeta.getBizDesc());

                            List<BankImplInfo> infoBankImpls = new ArrayList<>(implClasses.size());
                            bizInfo.setBankImpls(infoBankImpls);
                            for (Class<? extends IBankService> implClass : implClasses) {
                                BankImplInfo bankImplInfo = new BankImplInfo();
                                infoBankImpls.add(bankImplInfo);
                                // The implementation is fetched as an instance from the bundle
                                // manager because the business code, description and developer are
                                // read from it, not from the class.
                                IBankService bankService = bankBundleManager.getImpl(implClass);
                                bankImplInfo.setClassName(implClass.getName());
                                bankImplInfo.setBizCode(bankService.getBizCode());
                                bankImplInfo.setBizDesc(bankService.getBizDesc());
                                bankImplInfo.setDeveloper(bankService.getDeveloper());
                            }
                        }
                    }
                }
                // Appended to the flat list only after all of this bank's versions are built.
                infoBankVersions.addAll(tempBankVersionInfos);
            }

            // Global business list: one entry per meta, with no implementation list set.
            for (AtomicBizMeta meta : bizMetas) {
                BizInfo bizInfo = new BizInfo();
                this.infoBizs.add(bizInfo);
                bizInfo.setBizInterfaceClassName(meta.getBizInterface().getName());
                bizInfo.setBizName(meta.getBizName());
                bizInfo.setSubBizName(meta.getSubBizName());
                bizInfo.setBizDesc(meta.getBizDesc());
            }

            // Global property configurations are appended after the per-version ones already in
            // the list.
            for (PropertyConfig propertyConfig : propertyConfigs) {
                PropertyConfigInfo infoPropertyConfig = new PropertyConfigInfo();
                infoPropertyConfig.setPropertyConfigID(propertyConfig.getPropertyConfigID());
                infoPropertyConfig.setConfigName(propertyConfig.getConfigName());
                infoPropertyConfig.setPropertyName(propertyConfig.getPropertyName().name());
                infoPropertyConfig.setConfigDesc(propertyConfig.getConfigDesc());

                List<PropertyConfigItem> configItems = propertyConfig.getAllPropertyConfigItems();
                List<PropertyConfigItemInfo> itemInfos = new ArrayList<>(configItems.size());
                infoPropertyConfig.setConfigItems(itemInfos);
                for (PropertyConfigItem item : configItems) {
                    PropertyConfigItemInfo itemInfo = new PropertyConfigItemInfo();
                    itemInfos.add(itemInfo);
                    itemInfo.setKey(item.getKey());
                    itemInfo.setName(item.getName());
                    itemInfo.setDesc(item.getDesc());
                    itemInfo.setMinValueNum(item.getMinValueNum());
                    itemInfo.setMaxValueNum(item.getMaxValueNum());
                    itemInfo.setSourceNames(item.getSourceNames());
                    itemInfo.setSourceValues(item.getSourceValues());
                    itemInfo.setDefaultValues(item.getDefaultValues());
                    itemInfo.setReadonly(item.isReadonly());
                    itemInfo.setAccNo(item.isAccNo());
                    itemInfo.setType(item.getType());
                    itemInfo.setMustInput(item.isMustInput());
                    itemInfo.setInputType(item.getInputType());
                    itemInfo.setMlName(item.getMlName());
                    itemInfo.setMlDesc(item.getMlDesc());
                    itemInfo.setMlSourceNames(item.getMlSourceNames());
                    itemInfo.setMlDefaultValues(item.getMlDefaultValues());
                }
                infoPropertyConfigs.add(infoPropertyConfig);
            }

            // Set last so other threads see only complete data; if anything above throws, the flag
            // stays false and the next contribute call rebuilds everything, replacing all five
            // fields.
            inited = true;
        }

    }

    /**
     * Returns the first meta whose interface class equals the given class, or null if none does;
     * with two metas for one interface, the one earlier in iteration order wins.
     */
    private AtomicBizMeta getBizMeta(Collection<AtomicBizMeta> metas, Class<? extends IBankServiceDesc> bizInterfaceClass) {
        for (AtomicBizMeta meta : metas){
            if (meta.getBizInterface().equals(bizInterfaceClass)){
                return meta;
            }
        }
        return null;
    }
}
