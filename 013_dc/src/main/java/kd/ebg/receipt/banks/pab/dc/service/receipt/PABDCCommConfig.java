/*
 * Declares the bank-business configuration for the PAB_DC bank version. RequestPacker builds it
 * per bank login through EBConfigBuilder. Each annotated field is one setting, keyed by its mark
 * name. The enterprise and operator codes feed the fixed-width request header, while charset and
 * queryReceiptInt carry defaults.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 *  平安银行回单服务参数
 */
@EBConfigMarkType(
        configType = ConfigType.BANKBUSINESS,
        bankVersionID = "PAB_DC"
)
public class PABDCCommConfig {

    /**
     * Padded with spaces into the 20-byte enterprise-code field of every request header.
     */
    @EBConfigMark(
            name = "EnterpriseCode",
            configName = "",
            desc = "",
            dataType = ConfigDataType.TEXT
    )
    private String enterpriseCode;

    /**
     * Padded with spaces into the 5-byte operator-code field of the header.
     */
    @EBConfigMark(
            name = "OperatorCode",
            configName = "",
            desc = "s",
            dataType = ConfigDataType.TEXT
    )
    private String operatorCode;

    /**
     * Falls back to GBK when the setting is left empty.
     */
    @EBConfigMark(
            name = "charset",
            defaultValue = "GBK",
            configName = "",
            desc = "",
            dataType = ConfigDataType.TEXT
    )
    private String charset;

    /**
     * Required option limited to the two listed codes, preset to ELC002.
     */
    @EBConfigMark(
            name = "queryReceiptInt",
            configName = "",
            dataType = ConfigDataType.OPTON,
            optionValues = {"F00101", "ELC002"},
            defaultValue = "ELC002",
            required = true,
            desc = ""
    )
    private String queryReceiptInt;

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getQueryReceiptInt() {
        return queryReceiptInt;
    }

    public void setQueryReceiptInt(String queryReceiptInt) {
        this.queryReceiptInt = queryReceiptInt;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
