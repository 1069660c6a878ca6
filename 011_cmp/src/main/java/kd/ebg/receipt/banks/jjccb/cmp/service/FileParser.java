/*
 * Reads fields from receipt file names split on underscores, using the layout that
 * BankReceiptFetchListImpl builds: 0 account, 1 counter account, 2 date, 3 amount, 4 debit-credit
 * flag, 5 receipt number.
 */
package kd.ebg.receipt.banks.jjccb.cmp.service;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

public class FileParser extends AbstractFileParser {
    public String getAccNo() {
        return getParsedString(0);
    }

    public LocalDate getDate() {
        return LocalDateUtil.parserDate(getParsedString(2));
    }

    public String getReceiptNo() {
        return getParsedString(5);
    }

    public String getFileSplit() {
        // Must match the separator used by the fetch handler, or every field position shifts.
        return "_";
    }

    public String getOppAccNo() {
        return getParsedString(1);
    }

    public String getAmount() {
        return getParsedString(3);
    }

    public String getCdFlag() {
        return getParsedString(4);
    }

    public String getBankVersion() {
        return "JJCCB_CMP";
    }
}
