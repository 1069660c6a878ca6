/*
 * Reads account number, date and receipt number back from a saved receipt file name split on "_".
 * The positions match the names BankReceiptFetchListImpl builds, such as
 * account_yyyyMMdd_receipt.pdf.
 */
package kd.ebg.receipt.banks.bod.cmp.service;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

/**
 * 配置文件名按照"_"分割.
 */
public class FileParser extends AbstractFileParser {

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        // The second field is the yyyyMMdd part of the name, and LocalDateUtil parses it.
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        // The third field includes whatever follows the receipt number, depending on how the
        // parent class cuts the extension.
        return getParsedString(2);
    }


    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "BOD_CMP";  //银行版本号
    }
}
