/*
 * Pulls receipt details out of a file name, which the base parser splits on the separator from
 * getFileSplit; each getter returns one piece by position.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

/**
 * 文件名解析工具类,按分割符拆分文件名后取对应位置的回单信息
 */

public class JsbCmpFileParser extends AbstractFileParser {
    /**
     * 取按照特定分割符分割后第三个值
     */
    public String getAccNo() {
        // Index 2 is the third piece; no getter here reads index 1.
        return getParsedString(2);
    }

    /**
     * 文件名中的对账日期
     */
    public LocalDate getDate() {
        // The fourth piece, at index 3, is passed to LocalDateUtil to become a date.
        return LocalDateUtil.parserDate(getParsedString(3));
    }

    public String getReceiptNo() {
        return getParsedString(0);
    }

    /**
     * @return 文件名分割内容分割符
     */
    public String getFileSplit() {
        return "_";
    }

    public String getOppAccNo() {
        return getParsedString(4);
    }

    public String getAmount() {
        return getParsedString(5);
    }

    public String getCdFlag() {
        return getParsedString(6);
    }

    @Override
    public String getBankVersion() {
        return "JSB_CMP";
    }
}
