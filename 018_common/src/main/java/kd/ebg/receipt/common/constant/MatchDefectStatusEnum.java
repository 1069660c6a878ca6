/*
 * Maps two match-defect states to fixed string codes: NO gives "0" and YES gives "1", each read
 * through getCode.
 */
package kd.ebg.receipt.common.constant;

/**
 * 回单匹配是否缺失
 */
public enum MatchDefectStatusEnum {
    NO("0"),
    YES("1");
    private String code;

    MatchDefectStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
