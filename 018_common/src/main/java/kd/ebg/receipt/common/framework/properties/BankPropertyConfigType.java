/*
 * Maps each bank parameter group code to a localized label, with a lookup that turns a stored code
 * back into its label.
 */
package kd.ebg.receipt.common.framework.properties;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum BankPropertyConfigType {
    SALARY_PAY_PARAM("salary_pay_param", new MultiLangEnumBridge("代发工资参数", "BankPropertyConfigType_0", "ebg-receipt-common")),
    COMMON_PAY_PARAM("common_pay_param", new MultiLangEnumBridge("普通付款参数", "BankPropertyConfigType_1", "ebg-receipt-common")),
    ALLOCATION_PAY_PARAM("allocation_pay_param", new MultiLangEnumBridge("上划下拨参数", "BankPropertyConfigType_2", "ebg-receipt-common")),
    LINK_PAY_PARAM("link_pay_param", new MultiLangEnumBridge("联动支付参数", "BankPropertyConfigType_3", "ebg-receipt-common")),
    COMMON_PARAM("common_param", new MultiLangEnumBridge("公共参数", "BankPropertyConfigType_4", "ebg-receipt-common")),
    UPLOAD_PARAM("upload_param", new MultiLangEnumBridge("附件参数", "BankPropertyConfigType_5", "ebg-receipt-common")),;

    private String name;
    private MultiLangEnumBridge desc;

    BankPropertyConfigType(String name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    /**
     * Localized through the bridge on each call, so the label follows the current language.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Linear, case-sensitive scan. For example, "common_param" returns the label for 公共参数. An
     * unknown code returns an empty string, and so does null, because no constant's name equals
     * null.
     */
    public static String getDescByName(String name) {
        for (BankPropertyConfigType type : values()) {
            if (type.getName().equals(name)) {
                return type.getDesc();
            }
        }
        return "";
    }
}
