package kd.ebg.egf.common.model.bank.login;

/** Stand-in for the key of a bank login setting. */
public class BankLoginConfigKey {
    private String bankConfigId;

    public String getBankConfigId() {
        return bankConfigId;
    }

    public void setBankConfigId(String bankConfigId) {
        this.bankConfigId = bankConfigId;
    }
}
