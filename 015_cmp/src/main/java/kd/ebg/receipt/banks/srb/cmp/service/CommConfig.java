/*
 * Declares a required free-text bank-business setting for SRB_CMP, named frontProxy_Port in
 * configuration, which the annotation binds to the frontPort field; the getter and setter read and
 * write that field.
 */
package kd.ebg.receipt.banks.srb.cmp.service;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(
        configType = ConfigType.BANKBUSINESS,
        bankVersionID = "SRB_CMP"
)
public class CommConfig {
    /**
     * Required with an empty default, so it must be set before the value is usable.
     */
    @EBConfigMark(name = "frontProxy_Port", configName = "", dataType = ConfigDataType.TEXT,
            defaultValue = "", desc = "", required = true)
    public String frontPort;

    public String getFrontPort() {
        return frontPort;
    }

    public void setFrontPort(String frontPort) {
        this.frontPort = frontPort;
    }
}
