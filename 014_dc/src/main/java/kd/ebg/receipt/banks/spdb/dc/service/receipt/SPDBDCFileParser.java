/*
 * Turns an SPDB_DC receipt file name into receipt fields through the base parser's
 * getParsedString, with underscore as the separator. Field 0 is the account and field 2 is the
 * receipt number. Field 4 or 5 is the amount, and only under the API push way.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class SPDBDCFileParser extends AbstractFileParser {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SPDBDCFileParser.class);

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        // Ignores the file, so the date is the day the parse runs.
        return LocalDate.now();
    }

    @Override
    public String getCdFlag() {
        // A name containing UNKNOW yields "UNKNOW"; any other name, including a null one, yields
        // "e".
        if (fileName != null && !StringUtils.isEmpty(fileName) && fileName.contains("UNKNOW")) {
            return "UNKNOW";
        }
        return "e";
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(2);
    }

    @Override
    public String getAmount() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        // Config is loaded on each call for the current login. Under SFTP this returns "e" without
        // reading any field.
        if (config.getPushWay().equals("API")) {
            String amount = getParsedString(5);
            String amountStr = getParsedString(4);
            //如果不是整数就返回
            if (amountStr.contains(".")) {
                return amountStr;
            } else {
                try {
                    BigDecimal bigDecimal = new BigDecimal(amount);
                    logger.info(bigDecimal.toString());
                    return amount;
                } catch (Exception e) {
                    logger.info(amount);
                    return getParsedString(4);
                }
            }
        }
        return "e";
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "SPDB_DC";
    }
}
