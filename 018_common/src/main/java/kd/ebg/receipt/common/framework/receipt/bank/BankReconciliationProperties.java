/*
 * Holds two reconciliation flags as strings under the BANKLOGIN config type with version ID
 * "banklogin": a required isSupportReconciliation defaulting to "false", and isMonthReconciliation
 * defaulting to "true". The second shares its key with the BankBusinessProperties field, but the
 * two classes carry different config types. Getters and setters pass values through unchanged, so
 * callers compare the text "true" or "false".
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKLOGIN, bankVersionID = "banklogin")
public class BankReconciliationProperties {

    @EBConfigMark(name = "isSupportReconciliation", defaultValue = "false", required = true)
    private String isSupportReconciliation;

    @EBConfigMark(name = "isMonthReconciliation", defaultValue = "true")
    private String isMonthReconciliation;

    public String getIsSupportReconciliation() {
        return isSupportReconciliation;
    }

    public void setIsSupportReconciliation(String isSupportReconciliation) {
        this.isSupportReconciliation = isSupportReconciliation;
    }

    public String getIsMonthReconciliation() {
        return isMonthReconciliation;
    }

    public void setIsMonthReconciliation(String isMonthReconciliation) {
        this.isMonthReconciliation = isMonthReconciliation;
    }
}
