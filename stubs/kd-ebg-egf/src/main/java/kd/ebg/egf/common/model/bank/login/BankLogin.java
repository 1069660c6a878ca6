package kd.ebg.egf.common.model.bank.login;

/** Stand-in for a bank login, a front machine (entity aqap_bank_login). */
public class BankLogin {
    private BankLoginKey key;
    private String bankVersionId;
    private String name;

    public BankLoginKey getKey() {
        return key;
    }

    public void setKey(BankLoginKey key) {
        this.key = key;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
