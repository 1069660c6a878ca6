/*
 * Reads receipt details back from a file name laid out as account_date_receiptNo, the form that
 * BankReceiptFetchListImpl.newFileName builds: the account comes first, the yyyyMMdd day second
 * and the bank serial number third.
 */
package kd.ebg.receipt.banks.bcs.cmp.service;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

/**
 * 按文件名解析回单文件信息。
 */
public class FileParser extends AbstractFileParser {
    /**
     * 账号
     */
    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    /**
     * 获取申请日期
     */
    @Override
    public LocalDate getDate() {
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    /**
     * 回单流水号
     */
    @Override
    public String getReceiptNo() {
        return getParsedString(2);
    }

    /**
     * 文件分割格式
     */
    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        // Ties this parser to the BCS_CMP version.
        return "BCS_CMP";
    }
}
