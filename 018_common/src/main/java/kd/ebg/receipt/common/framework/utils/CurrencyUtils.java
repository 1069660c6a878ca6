/*
 * Maps currency codes between ISO and bank forms. The one-argument overloads read the bank version
 * ID and custom ID from EBContext.getContext() and delegate to the three-argument overloads, so
 * their results depend on that context. convert2Bank checks the ISO code through
 * IsoCurrencyService before asking BankCurrencyService for the bank code.
 */
package kd.ebg.receipt.common.framework.utils;

import java.util.regex.Pattern;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.currency.BankCurrencyService;
import kd.ebg.egf.common.framework.service.currency.IsoCurrencyService;

/**
 * 币种转换工具类
 */
public class CurrencyUtils {

    /**
     * iso币种转银行币种代码
     *
     * @param isoCode 待转换的币种编码
     * @return 银行货币编码
     */
    public static String convert2Bank(String isoCode) {
        String bankVersionID = EBContext.getContext().getBankVersionID();
        String customID = EBContext.getContext().getCustomID();
        return convert2Bank(isoCode, bankVersionID, customID);
    }

    public static String convert2Bank(String isoCode, String bankVersionID, String customID) {
        // The ISO check runs before the lookup, which is keyed by bank version ID, ISO code and
        // custom ID.
        IsoCurrencyService.getInstance().checkIsoCurrency(isoCode);
        String bankCurrency = BankCurrencyService.getInstance().getBankCurrency(bankVersionID, isoCode, customID);
        return bankCurrency;
    }

    /**
     * 银行币种转ISO币种
     *
     * @param bankCurrency 银行币种
     * @return ISO码
     */
    public static String convert2Iso(String bankCurrency) {
        String bankVersionID = EBContext.getContext().getBankVersionID();
        String customID = EBContext.getContext().getCustomID();
        return convert2Iso(bankCurrency, bankVersionID, customID);
    }

    public static String convert2Iso(String bankCurrency, String bankVersionID, String customID) {
        // 目前固定返回CNY
        return "CNY";
    }

    /**
     * 银行币种名称
     *
     * @param bankCurrency 银行币种
     * @return 目前固定返回CNY
     */
    public static String getCurrencyName(String bankCurrency) {
        convert2Iso(bankCurrency);

        return "CNY";
    }

    public static void checkIsoCurrency(String isoCurrency) {
        // 目前不做校验
    }

    //是否为ISO货币   例如：CNY  1
    public static boolean isISOCurrency(String currency) {
        // The pattern matches strings made only of digits, including the empty string, and the
        // result is negated: "CNY" gives true, "1" gives false, and "" also gives false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return !pattern.matcher(currency).matches();
    }
}
