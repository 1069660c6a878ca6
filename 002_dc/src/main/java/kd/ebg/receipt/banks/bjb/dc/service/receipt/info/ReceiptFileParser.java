/*
 * Maps the underscore-separated parts read by the base parser onto receipt fields: part 0 is the
 * account number, part 1 is a date converted to LocalDate, and part 2 is the receipt number, all
 * under bank version BJB_DC.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.info;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

/**
 * 
 * 根据实际情况，解析具体业务数据
 *
 */
public class ReceiptFileParser extends AbstractFileParser {

    public String getAccNo() {
        return this.getParsedString(0);
    }

    public LocalDate getDate() {
        return LocalDateUtil.parserDate(this.getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        return this.getParsedString(2);
    }

    public String getFileSplit() {
        // "_" 为解析结点之间的分隔字符
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "BJB_DC";
    }
}
