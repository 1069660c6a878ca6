/*
 * Declares the JJCCB_CMP bank-business configuration with a single required text setting,
 * frontProxy_Port, which is bound to the frontPort field through its accessors.
 */
package kd.ebg.receipt.banks.jjccb.cmp.service;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "JJCCB_CMP")
public class CommConfig {

    /**
     * The setting is required and its default is empty, so a value must be entered; it is stored
     * as text rather than a number.
     */
    @EBConfigMark(name = "frontProxy_Port", configName = "", desc = "", required = true,
            dataType = ConfigDataType.TEXT, defaultValue = "")
    public String frontPort;

    public String getFrontPort() {
        return frontPort;
    }

    public void setFrontPort(String frontPort) {
        this.frontPort = frontPort;
    }
}
