/*
 * Holds a bank version ID and a bank login ID as public fields.
 */
package kd.ebg.receipt.formplugin.service.info;

public class BankTestInfo {

    public String bankVersionID;
    public String bankLoginID;

    public BankTestInfo(String version, String login) {
        bankVersionID = version;
        bankLoginID = login;
    }

}
