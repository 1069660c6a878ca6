/*
 * Carries the three parts of a route's identity (customer, bank version and interface name) as a
 * serializable bean that serves as BankInterfaceRoute's embedded id.
 */
package kd.ebg.receipt.common.model;

import java.io.Serializable;

public class BankInterfaceRouteKey implements Serializable {

    private String customID;
    private String bankVersionID;
    private String interfaceName;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
}
