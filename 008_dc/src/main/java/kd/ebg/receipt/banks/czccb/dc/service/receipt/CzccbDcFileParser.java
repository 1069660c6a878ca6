/*
 * Reads account, date, receipt number and amount back from a receipt file name split on "_". It
 * takes parts 0 to 3 in the order that BankReceiptFetchListImpl writes them.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

public class CzccbDcFileParser extends AbstractFileParser {
    @Override
    public String getAccNo() {
        return getParsedString(0);

    }

    @Override
    public LocalDate getDate() {
        String date = getParsedString(1);
        // Keeps only the first 8 characters before parsing, so a part shorter than 8 throws
        // StringIndexOutOfBoundsException.
        date = date.substring(0, 8);
        return LocalDateUtil.parserDate(date);
    }

    @Override
    public String getReceiptNo() {
        String receiptNo = "";
        receiptNo = getParsedString(2);
        return receiptNo;
    }

    @Override
    public String getAmount() {
        return getParsedString(3);
    }

    @Override
    public String getFileSplit() {
        // This separator must match the "_" that joins the parts when the fetch-list handler
        // builds each name.
        return CzccbDcConstants.RECEIPTSEPERATOR;
    }

    @Override
    public String getBankVersion() {
        return CzccbDcConstants.VERSION_ID;
    }
}
