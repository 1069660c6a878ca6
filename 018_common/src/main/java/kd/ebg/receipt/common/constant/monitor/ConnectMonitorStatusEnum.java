/*
 * Defines the two outcomes of a connection check, each pairing a multilingual description with a
 * code string that equals the constant's own name.
 */
package kd.ebg.receipt.common.constant.monitor;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 连接监测信息枚举类
 */
public enum ConnectMonitorStatusEnum {

    /**
     * 连接正常
     */
    SUCCESS(new MultiLangEnumBridge("连接正常", "ConnectMonitorStatusEnum_0", "ebg-receipt-common"), "SUCCESS"),
    /**
     * 连接异常
     */
    FAIL(new MultiLangEnumBridge("连接异常", "ConnectMonitorStatusEnum_1", "ebg-receipt-common"), "FAIL");
    private MultiLangEnumBridge desc;
    private String              code;

    ConnectMonitorStatusEnum(MultiLangEnumBridge desc, String code) {
        this.desc = desc;
        this.code = code;
    }

    /**
     * Calls desc.loadKDString() on each call instead of caching the text, so the result always
     * comes from the bridge currently held.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Setters replace state on a shared enum constant, so a change is seen by every caller in the
     * JVM.
     */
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
