package kd.ebg.egf.common.model.bank.login;

/** Stand-in for the key of a bank login: its number and tenant. */
public class BankLoginKey {
    private String bankLoginId;
    private String customId;

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
