/*
 * Holds four bank business settings as strings. Each field carries an EBConfigMark giving its
 * config key and default, and the class is tagged with the BANKBUSINESS config type. Getters
 * return the stored text, and two of them normalise it first.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import java.util.Objects;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 银企互联项目配置
 *
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS)
public class BankBusinessProperties {

    /**
     * Defaults to "FILE" when no value is configured.
     */
    @EBConfigMark(name = "RECEIPT_FORMAT", defaultValue = "FILE")
    private String receiptFormat;

    @EBConfigMark(name = "IS_RECEIPT_CHECK", defaultValue = "true")
    private String isReceiptCheck;

    @EBConfigMark(name = "IS_AUTO_RETRY_DOWNLOAD", defaultValue = "true")
    private String isReceiptAutoRetryDownload;

    /**
     * Uses a camel-case key, unlike the three upper-case keys above; BankReconciliationProperties
     * declares the same key under a different config type.
     */
    @EBConfigMark(name ="isMonthReconciliation", defaultValue = "true")
    private String isMonthReconciliation;

    public String getReceiptFormat() {
        return receiptFormat;
    }

    public void setReceiptFormat(String receiptFormat) {
        this.receiptFormat = receiptFormat;
    }

    public String getIsReceiptCheck() {
        // Returns "true" or "false" for those exact values, and any other stored value, null
        // included, unchanged.
        if (Objects.equals(isReceiptCheck,"true")){
            return "true";
        }else if (Objects.equals(isReceiptCheck,"false")){
            return "false";
        }
        return isReceiptCheck;
    }

    public void setIsReceiptCheck(String isReceiptCheck) {
        this.isReceiptCheck = isReceiptCheck;
    }

    public String getIsReceiptAutoRetryDownload() {
        // Maps "on" to "true" and "off" to "false", so callers see a single spelling; the default
        // "true" and any other value, null included, come back as stored.
        if (Objects.equals(isReceiptAutoRetryDownload,"on")){
            return "true";
        }else if (Objects.equals(isReceiptAutoRetryDownload,"off")){
            return "false";
        }
        return isReceiptAutoRetryDownload;
    }

    public void setIsReceiptAutoRetryDownload(String isReceiptAutoRetryDownload) {
        this.isReceiptAutoRetryDownload = isReceiptAutoRetryDownload;
    }

    public String getIsMonthReconciliation() {
        return isMonthReconciliation;
    }

    public void setIsMonthReconciliation(String isMonthReconciliation) {
        this.isMonthReconciliation = isMonthReconciliation;
    }
}
