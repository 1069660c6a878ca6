/*
 * Adds one required option, isNSyncDownloadReceipt, limited to "on" or "off" with "on" as the
 * default. It uses the same BANKFTP type and "bankloginftp" version ID as BankFtpProperties. The
 * getter returns "on" or "off" as stored, without mapping them to "true" or "false".
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKFTP, bankVersionID = "bankloginftp")
public class BankLoginReceiptProperties {

    @EBConfigMark(name = "isNSyncDownloadReceipt", dataType = ConfigDataType.OPTON, optionValues = {"on", "off"}, defaultValue = "on", required = true)
    private String isNSyncDownloadReceipt;

    public String getIsNSyncDownloadReceipt() {
        return isNSyncDownloadReceipt;
    }

    public void setIsNSyncDownloadReceipt(String isNSyncDownloadReceipt) {
        this.isNSyncDownloadReceipt = isNSyncDownloadReceipt;
    }
}
