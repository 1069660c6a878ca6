/*
 * Holds one interface routing record as a plain bean. The record pairs a composite key from
 * BankInterfaceRouteKey with an implementation class name and three match rules: sub-business, use
 * and explanation text, each given as a value plus a match type. A free-form extension string
 * comes last. Fields start as null and accessors neither validate nor convert, so reading a rule
 * and acting on it is left entirely to callers.
 */
package kd.ebg.receipt.common.model;

import javax.persistence.EmbeddedId;

public class BankInterfaceRoute {

    @EmbeddedId
    private BankInterfaceRouteKey key;
    /**
     * Kept only as a name string; nothing here loads the class or checks that it exists.
     */
    private String className;//实现类名
    /**
     * Each match value is read together with the type field that follows it; this class does not
     * interpret either string.
     */
    private String subBizMatchValue; //业务匹配值
    private String subBizMatchType;//匹配模式
    private String useMatchValue;//用途匹配值
    private String useMatchType;//用途匹配类型
    private String explanationMatchValue;//摘要匹配值
    private String explanationMatchType;//摘要匹配类型
    /**
     * Opaque text with no structure enforced here.
     */
    private String extData; //扩展数据

    public BankInterfaceRouteKey getKey() {
        return key;
    }

    public void setKey(BankInterfaceRouteKey key) {
        this.key = key;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSubBizMatchValue() {
        return subBizMatchValue;
    }

    public void setSubBizMatchValue(String subBizMatchValue) {
        this.subBizMatchValue = subBizMatchValue;
    }

    public String getSubBizMatchType() {
        return subBizMatchType;
    }

    public void setSubBizMatchType(String subBizMatchType) {
        this.subBizMatchType = subBizMatchType;
    }

    public String getUseMatchValue() {
        return useMatchValue;
    }

    public void setUseMatchValue(String useMatchValue) {
        this.useMatchValue = useMatchValue;
    }

    public String getUseMatchType() {
        return useMatchType;
    }

    public void setUseMatchType(String useMatchType) {
        this.useMatchType = useMatchType;
    }

    public String getExplanationMatchValue() {
        return explanationMatchValue;
    }

    public void setExplanationMatchValue(String explanationMatchValue) {
        this.explanationMatchValue = explanationMatchValue;
    }

    public String getExplanationMatchType() {
        return explanationMatchType;
    }

    public void setExplanationMatchType(String explanationMatchType) {
        this.explanationMatchType = explanationMatchType;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
