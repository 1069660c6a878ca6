/*
 * Lists the five reasons a balance difference can have, pairing each with a numeric string code
 * from "1" to "5" and a multilingual description, and lets callers check whether a code string
 * belongs to any of them.
 */
package kd.ebg.receipt.common.constant.balanceReconciliation;

import java.util.Objects;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 不对账原因的枚举
 */
public enum BalanceDiffStatEnum {

    // 客户已收账，银行未收账
    UC_BNC("1", new MultiLangEnumBridge("客户已收账,银行未收账", "BalanceDiffStatEnum_0", "ebg-receipt-common")),
    // 客户已付账，银行未付账
    UP_BNP("2", new MultiLangEnumBridge("客户已付账,银行未付账", "BalanceDiffStatEnum_1", "ebg-receipt-common")),
    // 银行已收账，客户未收账
    BC_UNC("3", new MultiLangEnumBridge("银行已收账,客户未收账", "BalanceDiffStatEnum_2", "ebg-receipt-common")),
    // 银行已付账，客户未付账
    BP_UNP("4", new MultiLangEnumBridge("银行已付账,客户未付账", "BalanceDiffStatEnum_3", "ebg-receipt-common")),
    // 其他
    O("5", new MultiLangEnumBridge("其它", "BalanceDiffStatEnum_4", "ebg-receipt-common")),
    ;

    private String code;
    private MultiLangEnumBridge desc;

    BalanceDiffStatEnum(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc.loadKDString();
    }



    /**
     * Scans all constants in declaration order and returns true on the first whose code equals the
     * argument, so "3" gives true while "6" or null give false; it reads getCode, so a code
     * changed through setCode is the one that gets matched.
     */
    public static boolean isConByCode(String code) {
        BalanceDiffStatEnum[] values = BalanceDiffStatEnum.values();
        for (BalanceDiffStatEnum eumn : values) {
            if (Objects.equals(eumn.getCode(), code))
                return true;
        }
        return false;
    }

    public void setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
    }
}
