/*
 * Reads receipt details from file names split on "_": segment 0 serves as both account number and
 * receipt number, segment 1 is parsed by LocalDateUtil as the date, and the bank version is fixed.
 */
package kd.ebg.receipt.banks.icbcsg.dc.services;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

public class ICBCSGFileParser extends AbstractFileParser {
    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(0);
    }
    /**
     * 若文件名格式为23456789_11111，经过split（“_”）切割后交易日期的下标为1
     */
    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "ICBCSG_DC";
    }
}
