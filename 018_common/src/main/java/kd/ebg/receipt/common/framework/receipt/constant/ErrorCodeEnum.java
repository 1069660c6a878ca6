/*
 * Pairs each error kind with a numeric code and a multi-language message. The codes step from 100
 * to 600, and getMsg loads the message text.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * description:
 *  错误代码枚举类
 *
 */
public enum ErrorCodeEnum {

    BANK_RESPONSE_ERROR(100, new MultiLangEnumBridge("银行返回异常","ErrorCodeEnum_0","ebg-receipt-common")),
    CONNECT_ERROR(200, new MultiLangEnumBridge("连接异常","ErrorCodeEnum_1","ebg-receipt-common")),
    LOGINACCESS_ERROR(250, new MultiLangEnumBridge("前置机锁获取异常","ErrorCodeEnum_2","ebg-receipt-common")),
    WAIT_TIMEOUT_ERROR(300, new MultiLangEnumBridge("等待超时异常","ErrorCodeEnum_3","ebg-receipt-common")),
    DATABASE_ERROR(400, new MultiLangEnumBridge("数据库异常","ErrorCodeEnum_4","ebg-receipt-common")),
    SYSTEM_ERROR(500, new MultiLangEnumBridge("系统运行异常","ErrorCodeEnum_5","ebg-receipt-common")),
    UNKOWN_ERROR(600, new MultiLangEnumBridge("未知异常","ErrorCodeEnum_6","ebg-receipt-common"));

    private Integer code;
    private MultiLangEnumBridge msg;

    ErrorCodeEnum(Integer code, MultiLangEnumBridge msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Calls loadKDString on every call, so the text is resolved each time it is read, unlike the
     * upload labels in Constants, which are resolved once.
     */
    public String getMsg() {
        return msg.loadKDString();
    }
}
