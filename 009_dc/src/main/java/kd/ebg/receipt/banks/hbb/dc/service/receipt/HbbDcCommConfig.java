/*
 * Holds the bank-business setting for the HBB_DC version, which BankReceiptFetchListImpl reads
 * through EBConfigBuilder without passing a login id.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt;

import kd.ebg.receipt.banks.hbb.dc.constant.HbbDcContants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS,
    bankVersionID = HbbDcContants.VERSION_ID)
public class HbbDcCommConfig {
    /**
     * Required text setting registered as userPassword; its value is concatenated without encoding
     * into the receipt query URL.
     */
    @EBConfigMark(name = "userPassword", configName = "", defaultValue = "", dataType = ConfigDataType.TEXT, desc = "", required = true)
    public String cipher;

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }
}
