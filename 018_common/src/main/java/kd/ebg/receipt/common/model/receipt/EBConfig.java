/*
 * Mutable record of one configuration field. It stores a field name and value pair under a bank
 * login id and a bank version id, together with an id, a config type and a custom id. Every field
 * is stored as given with no checks. The configType and customID fields have setters only, so they
 * cannot be read back through this class.
 */
package kd.ebg.receipt.common.model.receipt;

public class EBConfig {
    private String bankLoginID;
    private String bankVersionID;
    /**
     * The name and value are free strings. Any conversion of fieldValue to a number or flag
     * happens in code outside this class.
     */
    private String fieldName;
    private String fieldValue;
    /**
     * A primitive long, so an unsaved entry reads 0.
     */
    private long id;
    /**
     * These two fields can be written but not read back here, so lookups by config type or custom
     * id cannot use this class's accessors.
     */
    private String configType;
    private String customID;

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }
}
