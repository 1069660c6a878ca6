/*
 * Holds the per-login connection settings for bank version CCB_DC: a customer id, a user id and a
 * password, each required and each with an empty default. Both query classes build this class
 * through EBConfigBuilder for the bank login id of the current context. They copy the three values
 * into the CUST_ID, USER_ID and PASSWORD header elements of every request they send.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CCB_DC")
public class CCBDCCommConfig {
    @EBConfigMark(name = "CUST_ID", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String receipFitchList_clientId;
    @EBConfigMark(name = "USER_ID", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String receipFitchList_userId;
    /**
     * This item is declared with the PASSWORD data type, unlike the two TEXT items above, and its
     * getter returns it as plain text for the request header.
     */
    @EBConfigMark(name = "PASSWORD", configName = "", dataType = ConfigDataType.PASSWORD, defaultValue = "", desc = "", required = true)
    public String receipFitchList_psd;

    public String getReceipFitchList_clientId() {
        return receipFitchList_clientId;
    }

    public void setReceipFitchList_clientId(String receipFitchList_clientId) {
        this.receipFitchList_clientId = receipFitchList_clientId;
    }

    public String getReceipFitchList_userId() {
        return receipFitchList_userId;
    }

    public void setReceipFitchList_userId(String receipFitchList_userId) {
        this.receipFitchList_userId = receipFitchList_userId;
    }

    public String getReceipFitchList_psd() {
        return receipFitchList_psd;
    }

    public void setReceipFitchList_psd(String receipFitchList_psd) {
        this.receipFitchList_psd = receipFitchList_psd;
    }
}
