/*
 * Mutable description of one property configuration item. It holds the key, name, description,
 * type and input-type strings, required, read-only and account-number flags, value-count bounds,
 * default values and candidate names and values, each with multi-language counterparts. Every
 * field is a plain get/set pair with no checks, so lists stay null until set and ints read 0.
 */
package kd.ebg.receipt.common.framework.info;

import java.util.List;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class PropertyConfigItemInfo {
    /**
     * Boolean accessors here use the is prefix (isAccNo, isMustInput, isReadonly), unlike the
     * get-prefixed booleans in BankLoginInfo.
     */
    private boolean accNo;
    private List<String> defaultValues;
    private String desc;
    private String inputType;
    private String key;
    /**
     * Nothing checks that minValueNum stays at or below maxValueNum, or that the number of
     * defaultValues falls within these bounds.
     */
    private int maxValueNum;
    private int minValueNum;
    /**
     * The multi-language lists are held apart from their plain counterparts (defaultValues, desc,
     * sourceNames), and no code here keeps the two in step.
     */
    private List<MultiLangEnumBridge> mlDefaultValues;
    private List<MultiLangEnumBridge> mlDesc;
    private MultiLangEnumBridge mlName;
    private List<MultiLangEnumBridge> mlSourceNames;
    private boolean mustInput;
    private String name;
    private boolean readonly;
    private List<String> sourceNames;
    /**
     * The sourceNames and sourceValues lists are separate, and their lengths and positions are not
     * kept aligned, so matching by index depends on whoever fills them.
     */
    private List<String> sourceValues;
    private String type;

    public boolean isAccNo() {
        return accNo;
    }

    public void setAccNo(boolean accNo) {
        this.accNo = accNo;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<String> defaultValues) {
        this.defaultValues = defaultValues;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public List<MultiLangEnumBridge> getMlDefaultValues() {
        return mlDefaultValues;
    }

    public void setMlDefaultValues(List<MultiLangEnumBridge> mlDefaultValues) {
        this.mlDefaultValues = mlDefaultValues;
    }

    public List<MultiLangEnumBridge> getMlDesc() {
        return mlDesc;
    }

    public void setMlDesc(List<MultiLangEnumBridge> mlDesc) {
        this.mlDesc = mlDesc;
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public void setMlName(MultiLangEnumBridge mlName) {
        this.mlName = mlName;
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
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
