/*
 * Mutable bean for one attribute key and value with a numeric id, plus description, custom id,
 * object id and object name strings; every field is set through its setter, and only the key,
 * value and id have getters here.
 */
package kd.ebg.receipt.common.model.receipt;

public class GlobalObjectParamConfig {
    private String attrKey;
    private String attrValue;
    /**
     * A primitive long, so an id that was never set reads back as 0, not null.
     */
    private long id;
    private String attrDesc;
    private String customId;
    private String objectId;
    private String objectName;

    public String getAttrKey() {
        return attrKey;
    }

    public void setAttrKey(String attrKey) {
        this.attrKey = attrKey;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAttrDesc(String attrDesc) {
        this.attrDesc = attrDesc;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
