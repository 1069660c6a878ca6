/*
 * Reads receipt attributes out of a receipt file name, using "_" from getFileSplit as the
 * separator and asking the base class for segments by index. Segment 0 is the account, 1 the date,
 * 2 the receipt number and 3 the amount.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.info;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

public class HbbDcFileParser extends AbstractFileParser {

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        // The second segment must be in a form LocalDateUtil.parserDate accepts.
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    /**
     * 文件名按_分隔后的第三段为回单号
     */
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
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "HBB_DC";
    }
}
