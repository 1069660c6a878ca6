/*
 * Maps the parsed parts of a PAB_DC receipt file to the values the parent parser asks for, taking
 * them by position after splitting on underscores: account, date, receipt number, then
 * debit/credit flag.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

public class PABDCFileParser extends AbstractFileParser {

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        // The second part is turned into a LocalDate by LocalDateUtil.parserDate.
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        // The third part, the host trace serial, serves as the receipt number.
        String hostTrace = getParsedString(2);
        return hostTrace;
    }

    @Override
    public String getCdFlag() {
        String dcFlag = getParsedString(3);
        return dcFlag;
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "PAB_DC";
    }

}
