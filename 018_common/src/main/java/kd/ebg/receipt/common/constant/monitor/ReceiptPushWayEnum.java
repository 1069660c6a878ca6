/*
 * Names the two ways receipts are fetched, front-end proxy login and remote SFTP, and maps a
 * stored code string back to a constant, falling back to the proxy way when nothing matches.
 */
package kd.ebg.receipt.common.constant.monitor;

import java.util.Objects;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 回单推送方式枚举 1.前置机代理获取(bank_login) 2.远程SFTP获取(sftp)
 *
 */
public enum ReceiptPushWayEnum {
    /**
     * 前置机代理获取
     */
    BANK_LOGIN(new MultiLangEnumBridge("前置机代理获取", "ReceiptPushWayEnum_0", "ebg-receipt-common"), "bank_login"),
    /**
     * 远程SFTP获取
     */
    SFTP(new MultiLangEnumBridge("远程SFTP获取", "ReceiptPushWayEnum_1", "ebg-receipt-common"), "sftp");
    ReceiptPushWayEnum(MultiLangEnumBridge desc, String code) {
        this.desc = desc;
        this.code = code;
    }

    private MultiLangEnumBridge desc;
    private String              code;

    /**
     * Compares the argument with each constant's code through Objects.equals, so a null argument
     * is handled; matching is case-sensitive, e.g. "sftp" gives SFTP, while "SFTP", "" or null all
     * give BANK_LOGIN.
     */
    public static ReceiptPushWayEnum getEnumByDesc(String code) {
        ReceiptPushWayEnum[] enums = ReceiptPushWayEnum.values();
        for (ReceiptPushWayEnum e : enums) {
            if (Objects.equals(code, e.getCode())) {
                return e;
            }
        }
        return BANK_LOGIN;
    }

    public String getDesc() {
        return desc.loadKDString();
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
