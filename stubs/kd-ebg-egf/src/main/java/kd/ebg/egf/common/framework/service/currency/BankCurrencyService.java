package kd.ebg.egf.common.framework.service.currency;

/** Stand-in for EBG's bank currency codes: every bank uses the ISO code. */
public class BankCurrencyService {
    private static final BankCurrencyService INSTANCE = new BankCurrencyService();

    public static BankCurrencyService getInstance() {
        return INSTANCE;
    }

    public String getBankCurrency(String bankVersionID, String isoCode, String customID) {
        return isoCode;
    }
}
