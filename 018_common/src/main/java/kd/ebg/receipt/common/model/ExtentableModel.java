/*
 * Supplies reserved string columns shared by model subclasses, plus a system extension field that
 * stores key/value pairs as the text of one JSON object. setSys, getSys and delSys each parse the
 * current text with fastjson, act on the result and, for writes, serialize it back, so the stored
 * string is the only shared state and is reparsed on every call. JPA's @MappedSuperclass maps
 * these fields into each subclass's own table.
 */
package kd.ebg.receipt.common.model;

import com.alibaba.fastjson.JSONObject;

import javax.persistence.MappedSuperclass;

import kd.bos.util.StringUtils;

@MappedSuperclass

public class ExtentableModel {

    private String reversed1; //保留字段1

    private String reversed2; //保留字段2

    private String reversed3; //保留字段3

    private String reversed4; //保留字段4

    /**
     * Free text; unlike the system field, no helper here treats it as JSON.
     */
    private String reversedBizField; //业务扩展字段

    private String reversedSysField; //系统扩展字段



    /**
     * Null or empty text starts a fresh object; otherwise existing keys are kept and a matching
     * key is overwritten. For example, with {"a":"1"} stored, setSys("b","2") leaves both a and b
     * present.
     */
    public void setSys(String key, String value) {
        JSONObject obj;
        if (StringUtils.isEmpty(reversedSysField)) {
            obj = new JSONObject();
        } else {
            obj = JSONObject.parseObject(reversedSysField);
        }
        obj.put(key, value);
        this.reversedSysField = obj.toString();
    }

    /**
     * Returns null when nothing is stored or when the key is absent from the object.
     */
    public String getSys(String key) {
        if (StringUtils.isEmpty(reversedSysField)) {
            return null;
        }
        JSONObject obj = JSONObject.parseObject(reversedSysField);
        return obj.getString(key);
    }

    public void delSys(String key){
        // A blank key or an empty store returns early, leaving the field unchanged.
        if(StringUtils.isBlank(key)|| StringUtils.isEmpty(reversedSysField))
            return ;
        JSONObject obj = JSONObject.parseObject(reversedSysField);
        obj.remove(key);
        // Removing the last key leaves the text {} rather than null, so later isEmpty checks see a
        // non-empty store.
        this.reversedSysField=obj.toString();
    }



    public String getReversed1() {
        return reversed1;
    }

    public void setReversed1(String reversed1) {
        this.reversed1 = reversed1;
    }

    public String getReversed2() {
        return reversed2;
    }

    public void setReversed2(String reversed2) {
        this.reversed2 = reversed2;
    }

    public String getReversed3() {
        return reversed3;
    }

    public void setReversed3(String reversed3) {
        this.reversed3 = reversed3;
    }

    public String getReversed4() {
        return reversed4;
    }

    public void setReversed4(String reversed4) {
        this.reversed4 = reversed4;
    }

    public String getReversedBizField() {
        return reversedBizField;
    }

    public void setReversedBizField(String reversedBizField) {
        this.reversedBizField = reversedBizField;
    }

    public String getReversedSysField() {
        return reversedSysField;
    }

    /**
     * Replaces the whole store at once; the text should be a JSON object or empty, because the
     * helpers above parse it as one.
     */
    public void setReversedSysField(String reversedSysField) {
        this.reversedSysField = reversedSysField;
    }
}
