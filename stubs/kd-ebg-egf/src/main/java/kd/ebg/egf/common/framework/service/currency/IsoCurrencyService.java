package kd.ebg.egf.common.framework.service.currency;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/** Stand-in for EBG's ISO currency check: a code is three letters. */
public class IsoCurrencyService {
    private static final IsoCurrencyService INSTANCE = new IsoCurrencyService();

    public static IsoCurrencyService getInstance() {
        return INSTANCE;
    }

    public void checkIsoCurrency(String isoCode) {
        if (isoCode == null || !isoCode.matches("[A-Z]{3}")) {
            throw EBExceiptionUtil.serviceException("not an ISO currency code: " + isoCode);
        }
    }
}
