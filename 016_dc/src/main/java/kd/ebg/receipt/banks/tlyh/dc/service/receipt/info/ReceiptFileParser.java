/*
 * Maps this bank's receipt data onto the fields AbstractFileParser requests, reading receipt
 * number, amount and cd flag from parsed positions 0, 1 and 2 after splitting on underscores.
 */
package kd.ebg.receipt.banks.tlyh.dc.service.receipt.info;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

/**
 * receipt file parser for tlyh
 */
public class ReceiptFileParser extends AbstractFileParser {

    public ReceiptFileParser() {
        super();
    }

    @Override
    public String getAccNo() {
        return "";
    }

    @Override
    public LocalDate getDate() {
        // Gives the current day at call time, not a date read from the parsed data.
        return LocalDate.now();
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(0);
    }

    @Override
    public String getCdFlag() {
        return getParsedString(2);
    }

    @Override
    public String getAmount() {
        // Amount sits at index 1, between the receipt number and the cd flag.
        return getParsedString(1);
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "TLYH_DC";
    }
}
