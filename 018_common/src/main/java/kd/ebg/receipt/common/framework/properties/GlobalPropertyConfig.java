/*
 * Resolves each property item's current values for the current tenant through
 * ObjectPropertyService, and falls back to the item's defaults. Items must first be bound to their
 * owning group, because the lookup key is built from the group's ID and PropertyName.
 * Spring-injected groups are bound lazily on the first read. Groups passed to
 * registryPropertyConfig are kept in a separate list and bound at once. PropertyConfigItem reaches
 * this bean through getInstance.
 */
package kd.ebg.receipt.common.framework.properties;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
 public final class GlobalPropertyConfig {

    static ApplicationContext applicationContext;
    private final List<PropertyConfig> propertyConfigList;
    private List<PropertyConfig> bankPropertyConfig = Lists.newArrayList();
    private final BankAcntService bankAcntService;
    private final ObjectPropertyService objectPropertyService;


    public GlobalPropertyConfig(ApplicationContext applicationContext,
                                List<PropertyConfig> propertyConfigList,
                                BankAcntService bankAcntService,
                                ObjectPropertyService objectPropertyService) {
        GlobalPropertyConfig.applicationContext = applicationContext;
        this.propertyConfigList = propertyConfigList;
        this.bankAcntService = bankAcntService;
        this.objectPropertyService = objectPropertyService;
    }

    public static GlobalPropertyConfig getInstance() {
        return SpringContextUtil.getBean(GlobalPropertyConfig.class);
    }

    private boolean init = false;

    public List<PropertyConfig> getPropertyConfigList() {
        return propertyConfigList;
    }

    public List<PropertyConfig> getBankPropertyConfig() {
        return bankPropertyConfig;
    }

    /**
     * Binds every injected group except BankPropertyConfig instances, which are bound only if
     * passed to registryPropertyConfig. The lock stops two first reads from binding at the same
     * time.
     */
    private synchronized void configInit() {
        if (!init) {
            for (PropertyConfig propertyConfig : propertyConfigList) {
                if (!BankPropertyConfig.class.isAssignableFrom(propertyConfig.getClass())) {
                    dealPropertyConfig(propertyConfig);
                }
            }
            // Set only after the loop, so if a group throws, init stays false and the next read
            // retries the binding.
            init = true;
        }
    }

    // 将每个配置项绑定到其所属的属性配置
    private void dealPropertyConfig(PropertyConfig propertyConfig) {
        List<PropertyConfigItem> configItems = propertyConfig.getAllPropertyConfigItems();
        for (PropertyConfigItem item : configItems) {
            item.set_propertyConfig(propertyConfig);
        }
    }

    /**
     * Throws NullPointerException for a null item and IllegalStateException for an item that was
     * never bound to a group.
     */
    private void checkConfigItem(PropertyConfigItem configItem) {
        Preconditions.checkNotNull(configItem, ResManager.loadKDString("传入的配置项不能为null", "GlobalPropertyConfig_0", "ebg-receipt-common", new Object[0]));
        Preconditions.checkState(Objects.nonNull(configItem.get_propertyConfig()), ResManager.loadKDString("传入的配置项没有初始化", "GlobalPropertyConfig_1", "ebg-receipt-common", new Object[0]));
    }

    /**
     * Builds the key from the tenant ID (customID), the group ID (objectID), the item key
     * (attrKey) and the group's PropertyName as objectName. Example: in the "common_business"
     * group, an item whose type equals RECEIPT_UPLOAD_PARAM's type gets "receipt" and any other
     * item gets "ebg". A SYSTEM group with another ID gets "SYSTEM".
     */
    private ObjectPropertiesKey getKey(PropertyConfigItem configItem) {
        checkConfigItem(configItem);
        String customID = RequestContext.get().getTenantId();
        String objectID = configItem.get_propertyConfig().getPropertyConfigID();
        // A group ID of "NAN" in any case throws IllegalArgumentException, so such groups can only
        // be read through the overloads that take an objectID.
        Preconditions.checkArgument(!"NAN".equalsIgnoreCase(objectID),
                ResManager.loadKDString("该配置需要传入 objectID",
                        "GlobalPropertyConfig_2", "ebg-receipt-common", new Object[0]));
        String objectName = configItem.get_propertyConfig().getPropertyName().name();
        if ("common_business".equalsIgnoreCase(objectID)) {
            if (BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getType().equals(configItem.getType())) {
                objectName = "receipt";
            } else {
                objectName = "ebg";
            }
        }
        String attrKey = configItem.getKey();
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setAttrKey(attrKey);
        key.setCustomID(customID);
        key.setObjectID(objectID);
        key.setObjectName(objectName);
        return key;
    }

    /**
     * Same key layout, but the caller supplies objectID, so "NAN" groups pass and the
     * "common_business" rule tests the supplied ID.
     */
    private ObjectPropertiesKey getKey(PropertyConfigItem configItem, String objectID) {
        checkConfigItem(configItem);
        String customID = RequestContext.get().getTenantId();
        String objectName = configItem.get_propertyConfig().getPropertyName().name();
        if ("common_business".equalsIgnoreCase(objectID)) {
            if (BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getType().equals(configItem.getType())) {
                objectName = "receipt";
            } else {
                objectName = "ebg";
            }
        }
        String attrKey = configItem.getKey();
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setAttrKey(attrKey);
        key.setCustomID(customID);
        key.setObjectID(objectID);
        key.setObjectName(objectName);
        return key;
    }

    /**
     * Order is stored values, then the item's defaults when the store returns null or empty, then
     * an immutable empty list, so the result is never null.
     */
    public List<String> getConfigValues(PropertyConfigItem configItem) {//读取值
        configInit();

        List<String> result = null;
        result = this.objectPropertyService.getPropertyValues(this.getKey(configItem));
        if (Objects.isNull(result) || result.isEmpty()) {
            result = configItem.getDefaultValues();
        }
        if (Objects.isNull(result)) {
            result = Collections.EMPTY_LIST;
        }

        return result;
    }

    public void setConfigValue(PropertyConfigItem configValue, String value) {

    }

    public void setConfigValues(PropertyConfigItem configValues, List<String> values) {

    }

    /**
     * Returns the first value, or "" when there is none.
     */
    public String getConfigValue(PropertyConfigItem configItem) {//读取值
        List<String> result = this.getConfigValues(configItem);
        return result.isEmpty() ? "" : result.get(0);
    }

    /**
     * Falls back to the defaults only on an empty stored list, and returns them unchanged, which
     * can be null.
     */
    public List<String> getConfigValues(PropertyConfigItem configItem, String objectID) {
        configInit();

        List<String> result = null;
        result = this.objectPropertyService.getPropertyValues(this.getKey(configItem, objectID));

        if (result.isEmpty()) {
            result = configItem.getDefaultValues();
        }
        return result;
    }

    /**
     * Maps a null or empty result to "".
     */
    public String getConfigValue(PropertyConfigItem configItem, String objectID) {
        List<String> result = this.getConfigValues(configItem, objectID);
        return result == null ? "" : result.isEmpty() ? "" : result.get(0);
    }

    /**
     * parseBoolean is true only for "true" in any case, so "on" reads as false here, unlike
     * PropertyConfigItem.getCurrentValueAsBoolean.
     */
    public boolean getConfigValueAsBoolean(PropertyConfigItem configItem) {
        return Boolean.parseBoolean(this.getConfigValue(configItem));
    }

    /**
     * Binds the group's items at once. An item listed in several groups stays bound to whichever
     * group was bound last.
     */
    public synchronized void registryPropertyConfig(PropertyConfig propertyConfig) {
        bankPropertyConfig.add(propertyConfig);
        dealPropertyConfig(propertyConfig);
    }


}
