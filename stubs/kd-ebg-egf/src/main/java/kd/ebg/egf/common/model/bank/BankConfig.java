package kd.ebg.egf.common.model.bank;

/** Stand-in for a certificate or password setting of a bank. */
public class BankConfig {
    private kd.ebg.egf.common.model.bank.login.BankLoginConfigKey key;
    private String bankConfigName;
    private String bankConfigValue;
    private String inputType;

    public kd.ebg.egf.common.model.bank.login.BankLoginConfigKey getKey() {
        return key;
    }

    public void setKey(kd.ebg.egf.common.model.bank.login.BankLoginConfigKey key) {
        this.key = key;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public String getBankConfigValue() {
        return bankConfigValue;
    }

    public void setBankConfigValue(String bankConfigValue) {
        this.bankConfigValue = bankConfigValue;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }
}
