/*
 * Mutable holder for one property configuration, with its ID, property name, configuration name,
 * description and list of item entries; each field has a plain getter and setter and no
 * validation.
 */
package kd.ebg.receipt.common.framework.info;

import java.util.List;

/**
 * 属性配置
 */
public class PropertyConfigInfo {


    /**
     * 属性配置id
     */
    private String propertyConfigID;

    /**
     * 属性名
     */
    private String propertyName;

    /**
     * 配置名
     */
    private String configName;


    /**
     * 配置描述
     */
    private String configDesc;

    /**
     * 配置项
     */
    private List<PropertyConfigItemInfo> configItems;


    /**
     * Returns null until the setter has been called, as does every other getter here.
     */
    public String getPropertyConfigID() {
        return propertyConfigID;
    }

    public void setPropertyConfigID(String propertyConfigID) {
        this.propertyConfigID = propertyConfigID;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigDesc() {
        return configDesc;
    }

    public void setConfigDesc(String configDesc) {
        this.configDesc = configDesc;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<PropertyConfigItemInfo> getConfigItems() {
        return configItems;
    }

    /**
     * Keeps the caller's list reference without copying it, and accepts null or empty lists.
     */
    public void setConfigItems(List<PropertyConfigItemInfo> configItems) {
        this.configItems = configItems;
    }
}
