/*
 * Reads receipt details back from a downloaded file's name by splitting it on underscores and
 * picking each value by position, matching the layout built in BankReceiptFetchListImpl: account
 * at 0, counterpart account at 1, date at 2, amount at 3, credit/debit flag at 4 and receipt
 * number at 5.
 */
package kd.ebg.receipt.banks.srb.cmp.service;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

public class FileParser extends AbstractFileParser {
    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        return LocalDateUtil.parserDate(getParsedString(2));
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(5);
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getOppAccNo() {
        return getParsedString(1);
    }

    @Override
    public String getAmount() {
        return getParsedString(3);
    }

    @Override
    public String getCdFlag() {
        return getParsedString(4);
    }

    @Override
    public String getBankVersion() {
        return "SRB_CMP";
    }
}
