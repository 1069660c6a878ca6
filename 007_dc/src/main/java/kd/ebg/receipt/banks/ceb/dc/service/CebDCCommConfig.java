/*
 * Business settings for one CEB_DC bank login. Each public field is declared as a required config
 * item through its EBConfigMark annotation, and the class is bound to the CEB_DC version through
 * EBConfigMarkType. The download handler builds an instance per bank login with EBConfigBuilder.
 * It then reads receiptFileType to choose between its PDF and OFD download paths.
 */
package kd.ebg.receipt.banks.ceb.dc.service;

import kd.ebg.receipt.banks.ceb.dc.constant.CebDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = CebDcConstants.VERSION_ID)
public class CebDCCommConfig {

    @EBConfigMark(name = "CifNo", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String cifNo;

    /**
     * The OperatorID config item is held in a field named userID and exposed through getUserID and
     * setUserID.
     */
    @EBConfigMark(name = "OperatorID", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String userID;

    /**
     * Held under the config item UserPassword and typed as a password entry, so it is kept apart
     * from the plain text items.
     */
    @EBConfigMark(name = "UserPassword", configName = "", dataType = ConfigDataType.PASSWORD, defaultValue = "", desc = "", required = true)
    public String cipher;

    /**
     * Defaults to PDF. The download handler compares it with PDF by exact equality, so any other
     * value, including OFD or a lowercase pdf, takes the OFD path.
     */
    @EBConfigMark(name = "receiptFileType", configName = "", dataType = ConfigDataType.TEXT, defaultValue = CebDcConstants.PDF, desc = "", required = true)
    public String receiptFileType;


    public String getCifNo() {
        return cifNo;
    }

    public void setCifNo(String cifNo) {
        this.cifNo = cifNo;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getReceiptFileType() {
        return receiptFileType;
    }

    public void setReceiptFileType(String receiptFileType) {
        this.receiptFileType = receiptFileType;
    }
}
