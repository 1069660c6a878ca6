package kd.ebg.egf.common.model.bank.login;

import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/** Stand-in for a setting that a bank plug-in asks of each bank login: its key, name, default and kind. */
public class BankLoginConfig {
    private BankLoginConfigKey key;
    private String bankConfigName;
    private MultiLangEnumBridge mlBankConfigName;
    private String bankConfigValue;
    private String desc;
    private MultiLangEnumBridge mlDesc;
    private List<MultiLangEnumBridge> mlDescs;
    private boolean readOnly;
    private boolean nullable;
    private String inputType = ConfigInputType.TEXT.getInputType();
    private String type = "string";
    private List<String> sourceNames;
    private List<String> sourceValues;
    private List<MultiLangEnumBridge> mlSourceNames;
    private int maxLength;
    private int minValueNum;
    private int maxValueNum;

    public BankLoginConfig set2IntegerPort() {
        this.inputType = ConfigInputType.INTEGER.getInputType();
        this.type = "integer";
        this.minValueNum = 1;
        this.maxValueNum = 65535;
        return this;
    }

    public BankLoginConfig set2Integer() {
        this.inputType = ConfigInputType.INTEGER.getInputType();
        this.type = "integer";
        return this;
    }

    public BankLoginConfig set2Nullable() {
        this.nullable = true;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2password() {
        this.inputType = ConfigInputType.PASSWORD.getInputType();
        return this;
    }

    public BankLoginConfig setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public BankLoginConfig setDesc(MultiLangEnumBridge mlDesc) {
        this.mlDesc = mlDesc;
        this.desc = mlDesc == null ? null : mlDesc.loadKDString();
        return this;
    }

    public BankLoginConfigKey getKey() {
        return key;
    }

    public void setKey(BankLoginConfigKey key) {
        this.key = key;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public MultiLangEnumBridge getMlBankConfigName() {
        return mlBankConfigName;
    }

    public void setMlBankConfigName(MultiLangEnumBridge mlBankConfigName) {
        this.mlBankConfigName = mlBankConfigName;
        this.bankConfigName = mlBankConfigName == null ? bankConfigName : mlBankConfigName.loadKDString();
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

    public MultiLangEnumBridge getMlDesc() {
        return mlDesc;
    }

    public List<MultiLangEnumBridge> getMlDescs() {
        return mlDescs;
    }

    public void setMlDescs(List<MultiLangEnumBridge> mlDescs) {
        this.mlDescs = mlDescs;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean getNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getType() {
        return type;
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

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinValueNum() {
        return minValueNum;
    }

    public int getMaxValueNum() {
        return maxValueNum;
    }
}
