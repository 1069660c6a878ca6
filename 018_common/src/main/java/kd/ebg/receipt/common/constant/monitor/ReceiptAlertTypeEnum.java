/*
 * Lists the reminder channels, mobile and email, each with a description bridge taken from
 * PropertiesOptions and a lowercase code.
 */
package kd.ebg.receipt.common.constant.monitor;

import kd.ebg.egf.common.constant.PropertiesOptions;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 提醒方式（移动端、邮箱）
 */
public enum ReceiptAlertTypeEnum {
    /**
     * 移动端
     */
    MOBILE(PropertiesOptions.MOBILE_DESC, "mobile"),
    /**
     * 邮箱
     */
    EMAIL(PropertiesOptions.EMAIL_DESC, "email");

    ReceiptAlertTypeEnum(MultiLangEnumBridge desc, String code) {
        this.desc = desc;
        this.code = code;
    }

    private MultiLangEnumBridge desc;
    private String              code;

    /**
     * Returns the bridge itself rather than loaded text, unlike the description getters of the
     * sibling enums, so callers must resolve the string themselves.
     */
    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    public void setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
