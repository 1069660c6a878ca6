/*
 * Maps positional fields, split on the underscore from getFileSplit, to receipt data: field 0 is
 * the account number, 1 the date, 2 the receipt number and 3 the amount.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

public class CCBDCFileParser extends AbstractFileParser {


    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        String date = getParsedString(1);
        // Only the first eight characters are parsed, so any suffix is dropped; a field shorter
        // than eight characters makes substring throw.
        date = date.substring(0,8);
        return LocalDateUtil.parserDate(date);
    }

    @Override
    public String getReceiptNo() {
        String receiptNo = getParsedString(2);
        return receiptNo;
    }

    @Override
    public String getAmount() {
        String amount = getParsedString(3);
        return amount;
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "CCB_DC";
    }
}
