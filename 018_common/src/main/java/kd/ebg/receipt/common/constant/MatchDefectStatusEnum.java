package kd.ebg.receipt.common.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 回单匹配是否缺失
 */
public enum MatchDefectStatusEnum {
    NO("0", new MultiLangEnumBridge("否", "MatchDefectStatusEnum_0", "ebg-receipt-common")),
    YES("1", new MultiLangEnumBridge("是", "MatchDefectStatusEnum_1", "ebg-receipt-common"));
    private String code;
    private MultiLangEnumBridge cnName;

    MatchDefectStatusEnum(String code, MultiLangEnumBridge cnName) {
        this.code = code;
        this.cnName = cnName;
    }

    public String getCode() {
        return code;
    }

    public String getCnName() {
        return cnName.loadKDString();
    }
}
