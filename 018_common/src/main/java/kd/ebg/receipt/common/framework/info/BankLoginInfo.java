/*
 * Mutable description of one login configuration item for display and input. It holds the id,
 * name, value and description, type and input-type strings, length and value-count bounds,
 * nullable and read-only flags, and the candidate names and values, with multi-language
 * counterparts for the name, description and candidate names. Every field is a plain get/set pair,
 * so no bound or flag is enforced by this class.
 */
package kd.ebg.receipt.common.framework.info;

import java.util.List;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankLoginInfo {
    /**
     * The boolean fields use get-prefixed accessors (getBankConfig, getNullable, getReadOnly)
     * rather than is, so reflective or bean-style readers must look for those names.
     */
    private boolean bankConfig;
    private String bankConfigId;
    private String bankConfigName;
    private String bankConfigValue;
    private String desc;
    private String inputType;
    /**
     * The ints read 0 until set, and nothing checks that minValueNum stays at or below maxValueNum
     * or that maxLength is positive.
     */
    private int maxLength;
    private int maxValueNum;
    private int minValueNum;
    private MultiLangEnumBridge mlBankConfigName;
    /**
     * A raw List with no element type, unlike mlSourceNames. Any element type is accepted, so
     * readers must cast what they take out.
     */
    private List mlDesc;
    private List<MultiLangEnumBridge> mlSourceNames;
    private boolean nullable;
    private boolean readOnly;
    /**
     * The sourceNames and sourceValues lists are separate, and nothing keeps their lengths or
     * positions aligned. Any pairing of a name with a value by index relies on the caller.
     */
    private List<String> sourceNames;
    private List<String> sourceValues;
    private String type;

    public boolean getBankConfig() {
        return bankConfig;
    }

    public void setBankConfig(boolean bankConfig) {
        this.bankConfig = bankConfig;
    }

    public String getBankConfigId() {
        return bankConfigId;
    }

    public void setBankConfigId(String bankConfigId) {
        this.bankConfigId = bankConfigId;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public String getBankConfigValue() {
        return bankConfigValue;
    }

    public void setBankConfigValue(String bankConfigValue) {
        this.bankConfigValue = bankConfigValue;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxValueNum() {
        return maxValueNum;
    }

    public void setMaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
    }

    public int getMinValueNum() {
        return minValueNum;
    }

    public void setMinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
    }

    public MultiLangEnumBridge getMlBankConfigName() {
        return mlBankConfigName;
    }

    public void setMlBankConfigName(MultiLangEnumBridge mlBankConfigName) {
        this.mlBankConfigName = mlBankConfigName;
    }

    public List getMlDesc() {
        return mlDesc;
    }

    public void setMlDesc(List mlDesc) {
        this.mlDesc = mlDesc;
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public boolean getNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
