/*
 * Recovers account number, transaction date and receipt number from a receipt file name by
 * splitting on the bank's split character and reading fixed positions.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.info;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

/**
 * 回单文件名解析：账号_日期_回单编号.pdf
 */
public class BszDcFileParser extends AbstractFileParser {

    /**
     * Position 0 is the account, as written first by ReceiptFetchListImpl.
     */
    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    /**
     * Position 1 must be in the format LocalDateUtil.formatDate produced, or parsing the date
     * fails.
     */
    @Override
    public LocalDate getDate() {
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(2);
    }

    /**
     * Must be the same character used when the file name was built, or every index above points at
     * the wrong part.
     */
    @Override
    public String getFileSplit() {
        return BSZConstants.FILE_SPLIT_CHAR;
    }

    @Override
    public String getBankVersion() {
        return BSZConstants.BANK_VERSION;
    }
}
