/*
 * Enumerates the outcome codes of front request handling, each pairing a fixed code string with a
 * multi-language message bridge.
 */
package kd.ebg.receipt.common.front.api.biz;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum EBResponseCode {
    BIZ_SUCCESS("success", new MultiLangEnumBridge("业务处理成功", "EBResponseCode_0", "ebg-receipt-common")),
    SECURITY_ERROR("security_error", new MultiLangEnumBridge("安全组件异常", "EBResponseCode_1", "ebg-receipt-common")),
    DUBBO_ERROR("dubbo_error", new MultiLangEnumBridge("微服务调用异常", "EBResponseCode_2", "ebg-receipt-common")),
    BIZ_ERROR("biz_error", new MultiLangEnumBridge("业务处理异常", "EBResponseCode_3", "ebg-receipt-common")),
    BASE_ERROR("base_error", new MultiLangEnumBridge("前置处理异常", "EBResponseCode_4", "ebg-receipt-common")),
    ;

    EBResponseCode(String code, MultiLangEnumBridge message) {
        this.responseCode = code;
        this.responseMessage = message;
    }

    private String responseCode;
    private MultiLangEnumBridge responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Looks the text up through the bridge on each call instead of storing a resolved string, so
     * callers get it in whatever language the bridge resolves at that moment.
     */
    public String getResponseMessage() {
        return responseMessage.loadKDString();
    }
}
