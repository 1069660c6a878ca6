/*
 * Describes one configurable property: its store key, display texts, option lists, value-count
 * limits, checkers and defaults. It also holds a back-reference to its owning group. Instances can
 * be made with the fluent Builder and are then bound to their group by GlobalPropertyConfig. Every
 * current-value accessor delegates to the GlobalPropertyConfig bean. Those accessors need the item
 * to be bound first, and they key values by the tenant taken from RequestContext.
 */
package kd.ebg.receipt.common.framework.properties;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class PropertyConfigItem {
    /**
     * Set when GlobalPropertyConfig binds the group. transient and JsonIgnore keep it out of
     * serialization, and value lookups throw IllegalStateException while it is null.
     */
    @JsonIgnore
    private transient PropertyConfig _propertyConfig;

    //表示当前属性项从哪个类定义的
    String originalOwner;
    /**
     * Becomes attrKey in the lookup key.
     */
    private String key;
    private String name;
    private String desc;
    /**
     * Compared with RECEIPT_UPLOAD_PARAM's type to choose the "receipt" object name in the
     * "common_business" group.
     */
    private String type;//参数组
    private boolean mustInput;
    /**
     * The value 1 applies only to items made with new. Builder.build copies the builder's fields,
     * which are 0 unless set.
     */
    private int minValueNum = 1;
    private int maxValueNum = 1;
    /**
     * Each checker tests one string. This class stores them but never runs them.
     */
    private List<PropertyChecker> checkers;
    private List<String> sourceNames;
    private List<String> sourceValues;
    private String inputType;
    /**
     * The value accessors return these when nothing is stored for the tenant.
     */
    private List<String> defaultValues;
    private boolean readonly;
    private boolean isAccNo;
    private MultiLangEnumBridge mlName;
    private List<MultiLangEnumBridge> mlDesc;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<MultiLangEnumBridge>  mlDefaultValues;
    

    /**
     * Returns the first stored value, else the first default, else "".
     */
    @JsonIgnore
    public String getCurrentValue() {
        return GlobalPropertyConfig.getInstance().getConfigValue(this);
    }

    public void setCurrentValues(List<String> values) {
        GlobalPropertyConfig.getInstance().setConfigValues(this, values);
    }

    /**
     * Never null: falls back to the defaults, then to an empty list.
     */
    @JsonIgnore
    public List<String> getCurrentValues() {
        return GlobalPropertyConfig.getInstance().getConfigValues(this);
    }

    /**
     * Reads under the given objectID instead of the group's ID, and gives "" when nothing is
     * found.
     */
    @JsonIgnore
    public String getCurrentValueWithObjectID(String objectID) {
        return GlobalPropertyConfig.getInstance().getConfigValue(this, objectID);
    }

    /**
     * Can return null when nothing is stored and the item has no defaults.
     */
    @JsonIgnore
    public List<String> getCurrentValuesWithObjectID(String objectID) {
        return GlobalPropertyConfig.getInstance().getConfigValues(this, objectID);
    }

    /**
     * "on" in any case gives true. Otherwise parseBoolean applies, so "TRUE" gives true, and "off"
     * or "" give false.
     */
    @JsonIgnore
    public boolean getCurrentValueAsBoolean() {
        String currentValue = this.getCurrentValue();
        return "on".equalsIgnoreCase(currentValue) ? true : Boolean.parseBoolean(this.getCurrentValue());
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    /**
     * Throws NumberFormatException on "" (no stored value and no default) or on any non-integer
     * text.
     */
    @JsonIgnore
    public int getCurrentValueAsInt() {
        return Integer.parseInt(this.getCurrentValue());
    }


    /**
     * GlobalPropertyConfig takes the objectID and object name from this group. It is null until
     * the item is bound.
     */
    public PropertyConfig get_propertyConfig() {
        return _propertyConfig;
    }

    /**
     * Called during binding. A later binding replaces the earlier group.
     */
    public void set_propertyConfig(PropertyConfig _propertyConfig) {
        this._propertyConfig = _propertyConfig;
    }

    public String getOriginalOwner() {
        return originalOwner;
    }

    public void setOriginalOwner(String originalOwner) {
        this.originalOwner = originalOwner;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public int getMinValueNum() {
        return minValueNum;
    }

    public void setMinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
    }

    public int getMaxValueNum() {
        return maxValueNum;
    }

    public void setMaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
    }

    public List<PropertyChecker> getCheckers() {
        return checkers;
    }

    public void setCheckers(List<PropertyChecker> checkers) {
        this.checkers = checkers;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public void setSourceNames(List<String> sourceNames) {
        this.sourceNames = sourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<String> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isAccNo() {
        return isAccNo;
    }

    public void setAccNo(boolean accNo) {
        isAccNo = accNo;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter stores one field and returns this, so calls can be chained. build does no
     * validation.
     */
    public static class Builder {
        String key;
        String name;
        String desc;
        List<String> sourceNames;
        List<String> sourceValues;
        List<String> defaultValues;
        int minValueNum;
        int maxValueNum;
        List<PropertyChecker> checkers;
        String type;
        boolean mustInput;

        boolean accNo;
        boolean readonly;
        String inputType;

        MultiLangEnumBridge mlName;
        List<MultiLangEnumBridge> mlDesc;
        List<MultiLangEnumBridge> mlSourceNames;
        List<MultiLangEnumBridge>  mlDefaultValues;

        public Builder key(String value) {
            key = value;
            return this;
        }

        public Builder name(String value) {
            name = value;
            return this;
        }

        public Builder desc(String value) {
            desc = value;
            return this;
        }

        public Builder sourceNames(List<String> value) {
            sourceNames = value;
            return this;
        }

        public Builder sourceValues(List<String> value) {
            sourceValues = value;
            return this;
        }

        public Builder defaultValues(List<String> value) {
            defaultValues = value;
            return this;
        }

        public Builder minValueNum(int value) {
            minValueNum = value;
            return this;
        }

        public Builder maxValueNum(int value) {
            maxValueNum = value;
            return this;
        }

        public Builder checkers(List<PropertyChecker> checkers) {
            this.checkers = checkers;
            return this;
        }

        public Builder type(String value) {
            type = value;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            this.mustInput = mustInput;
            return this;
        }

        public Builder isAccNo(boolean accNo) {
            this.accNo = accNo;
            return this;
        }

        public Builder readonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public Builder inputType(String inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * Sets the integer input type with minValueNum 0 and maxValueNum 2147483646. A later call
         * to minValueNum or maxValueNum overrides these, so call order matters.
         */
        public Builder set2Integer() {
            this.inputType = ConfigInputType.INTEGER.getInputType();
            this.minValueNum = 0;
            this.maxValueNum = 2147483646;
            return this;
        }

        public Builder set2MaxValueNum(int maxValueNum) {
            this.maxValueNum = maxValueNum;
            return this;
        }

        /**
         * Unboxes its argument, so null throws NullPointerException.
         */
        public Builder set2MinValueNum(Integer minValueNum) {
            this.minValueNum = minValueNum;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge value) {
            mlName = value;
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            this.mlDesc = mlDesc;
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> value) {
            mlSourceNames = value;
            return this;
        }
        
        public Builder mlDefaultValues(List<MultiLangEnumBridge> mlDefaultValues){
            this.mlDefaultValues = mlDefaultValues;
            return this;
        }

        /**
         * Copies each field through the setters, sharing the list references rather than copying
         * them. originalOwner and the group reference stay null until set elsewhere.
         */
        public PropertyConfigItem build() {
            PropertyConfigItem propertyConfigItem = new PropertyConfigItem();
            propertyConfigItem.setKey(this.key);
            propertyConfigItem.setName(this.name);
            propertyConfigItem.setDesc(this.desc);
            propertyConfigItem.setSourceNames(this.sourceNames);
            propertyConfigItem.setSourceValues(this.sourceValues);
            propertyConfigItem.setDefaultValues(this.defaultValues);
            propertyConfigItem.setMinValueNum(this.minValueNum);
            propertyConfigItem.setMaxValueNum(this.maxValueNum);
            propertyConfigItem.setCheckers(this.checkers);
            propertyConfigItem.setType(this.type);
            propertyConfigItem.setMustInput(this.mustInput);
            propertyConfigItem.setAccNo(this.accNo);
            propertyConfigItem.setReadonly(this.readonly);
            propertyConfigItem.setInputType(this.inputType);
            propertyConfigItem.setMlName(this.mlName);
            propertyConfigItem.setMlDesc(this.mlDesc);
            propertyConfigItem.setMlSourceNames(this.mlSourceNames);
            propertyConfigItem.setMlDefaultValues(this.mlDefaultValues);
            return propertyConfigItem;
        }
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public void setMlName(MultiLangEnumBridge mlName) {
        this.mlName = mlName;
    }

    public List<MultiLangEnumBridge> getMlDesc() {
        return mlDesc;
    }

    public void setMlDesc(List<MultiLangEnumBridge> mlDesc) {
        this.mlDesc = mlDesc;
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public List<MultiLangEnumBridge> getMlDefaultValues() {
        return mlDefaultValues;
    }

    public void setMlDefaultValues(List<MultiLangEnumBridge> mlDefaultValues) {
        this.mlDefaultValues = mlDefaultValues;
    }
}
