/*
 * Classifies why a receipt download produced no receipts or incomplete ones, giving each kind a
 * string code, a multilingual description and a multilingual handling suggestion. The one static
 * method goes from a description to its suggestion, so the description text acts as the lookup key
 * rather than the code.
 */
package kd.ebg.receipt.common.constant.defect;

import java.util.Objects;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum ReceiptDefectTypeEnum {

    UN_PUSH_RECEIPT( new MultiLangEnumBridge("银行未推送回单", "ReceiptDefectTypeEnum_0", "ebg-receipt-common"),"1", new MultiLangEnumBridge( "联系银行先推送回单", "ReceiptDefectTypeEnum_1", "ebg-receipt-common") ),
    PUSH_DEFECT_RECEIPT( new MultiLangEnumBridge("银行推送回单不全", "ReceiptDefectTypeEnum_2", "ebg-receipt-common"), "2", new MultiLangEnumBridge("请联系银行推送回单文件后再重新下载", "ReceiptDefectTypeEnum_3", "ebg-receipt-common")),
    HTTP_ERROR( new MultiLangEnumBridge("HTTP服务异常", "ReceiptDefectTypeEnum_4", "ebg-receipt-common"),"3", new MultiLangEnumBridge("HTTP服务异常，请先检查回单前置机配置的前置机代理IP和端口是否正确", "ReceiptDefectTypeEnum_5", "ebg-receipt-common")),
    SFTP_ERROR( new MultiLangEnumBridge("SFTP服务异常", "ReceiptDefectTypeEnum_6", "ebg-receipt-common"), "4", new MultiLangEnumBridge("检查远程SFTP服务是否正常登陆，可通过测试连接工验证，连接正常后重新下载", "ReceiptDefectTypeEnum_7", "ebg-receipt-common")),
    ACC_UN_PERMISSION(new MultiLangEnumBridge("银行账户无权限", "ReceiptDefectTypeEnum_8", "ebg-receipt-common"),"5", new MultiLangEnumBridge("联系银行开通权限或取消该账号的回单账号标识", "ReceiptDefectTypeEnum_9", "ebg-receipt-common")),
    OTHER(new MultiLangEnumBridge("其他异常", "ReceiptDefectTypeEnum_10", "ebg-receipt-common"),"6", new MultiLangEnumBridge("提单到示例公司银企技术支持部分析", "ReceiptDefectTypeEnum_11", "ebg-receipt-common")),

    /**
     * FINISH and NULL build their description and suggestion from the same text and key, so both
     * texts read alike; their codes "0000" and "0" sit apart from the numbered defect codes "1" to
     * "6".
     */
    FINISH(new MultiLangEnumBridge("正常", "ReceiptDefectTypeEnum_12", "ebg-receipt-common"),"0000", new MultiLangEnumBridge("正常", "ReceiptDefectTypeEnum_12", "ebg-receipt-common")),
    NULL(new MultiLangEnumBridge("无回单", "ReceiptDefectTypeEnum_13", "ebg-receipt-common"),"0", new MultiLangEnumBridge("无回单", "ReceiptDefectTypeEnum_13", "ebg-receipt-common"));

    private MultiLangEnumBridge desc;
    private String code;
    private MultiLangEnumBridge suggest;


    ReceiptDefectTypeEnum(MultiLangEnumBridge desc, String code, MultiLangEnumBridge suggest) {
        this.desc = desc;
        this.code = code;
        this.suggest = suggest;
    }

    // 按描述查找处理建议
    public static String getSuggestByCode(String desc) {
        // Compares the argument with each constant's current localized description in declaration
        // order and returns that constant's suggestion; for example the description of HTTP_ERROR
        // yields its advice to check the proxy IP and port, and text matching no constant yields
        // an empty string.
        ReceiptDefectTypeEnum[] enums = ReceiptDefectTypeEnum.values();
        for (ReceiptDefectTypeEnum e : enums) {
            if (Objects.equals(desc, e.getDesc())) return e.getSuggest();
        }
        return "";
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

    public String getSuggest() {
        return suggest.loadKDString();
    }

    public void setSuggest(MultiLangEnumBridge suggest) {
        this.suggest = suggest;
    }
}
