/*
 * Reads account, date, receipt number and amount from a receipt file name by field position, using
 * "_", the same separator the fetch list puts between PDF name fields. The date field depends on
 * the configured file type. For PDF, the whole second field is parsed as a date. For other types
 * it also carries a time, so only its first eight characters are parsed.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class CebDcFileParser extends AbstractFileParser {

    public String getAccNo() {
        return getParsedString(0);
    }

    public LocalDate getDate() {
        // The login id comes from the thread context, so this must run where that context is set.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        //获取银行后台接收回单报文类型配置
        CebDCCommConfig config =
                EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class,
                        bankLoginId);
        boolean isPdf = config.getReceiptFileType().equals("PDF");
        if(isPdf){
            return LocalDateUtil.parserDate(getParsedString(1));
        } else {
            String date = getParsedString(1);//包含时分秒
            // A second field shorter than eight characters throws StringIndexOutOfBoundsException
            // here.
            date = date.substring(0,8);
            return LocalDateUtil.parserDate(date);
        }
    }

    public String getReceiptNo() {
        // In PDF names built by the fetch list, this third field holds the flow number.
        String receiptNo = getParsedString(2);
        return receiptNo;
    }

    public String getAmount() {
        // The fourth field; in PDF names a duplicate suffix such as _0001 follows it as a further
        // field.
        String amount = getParsedString(3);
        return amount;
    }

    public String getFileSplit() {
        return "_";
    }

    public String getBankVersion() {
        return "CEB_DC";
    }
}
