/*
 * Outcome states of matching, with ids 0 to 2: not started, matched, and failed. The ids start at
 * zero, unlike the download and task status enums.
 */
package kd.ebg.receipt.common.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum MatchStatusEnum {
    /**
     * Id 0 is a real state here, so a stored 0 means matching has not begun, not that the value is
     * missing.
     */
    SATRT(0, new MultiLangEnumBridge("未开始匹配", "MatchStatusEnum_0", "ebg-receipt-common"), "SATRT"),
    SUCCESS(1, new MultiLangEnumBridge("匹配成功", "MatchStatusEnum_1", "ebg-receipt-common"), "SUCCESS"),
    FAIL(2, new MultiLangEnumBridge("匹配失败", "MatchStatusEnum_2", "ebg-receipt-common"), "FAIL"),;
    private int id;
    private MultiLangEnumBridge cnName;
    private String enName;

    MatchStatusEnum(int id, MultiLangEnumBridge cnName, String enName) {
        this.id = id;
        this.cnName = cnName;
        this.enName = enName;
    }

    public int getId() {
        return id;
    }

    public String getCnName() {
        return cnName.loadKDString();
    }

    public String getEnName() {
        return enName;
    }
}
