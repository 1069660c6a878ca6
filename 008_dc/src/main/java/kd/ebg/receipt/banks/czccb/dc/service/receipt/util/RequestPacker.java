/*
 * Builds the outbound receipt-query message. receiptPacker assembles an XML body, serializes it as
 * UTF-8 text and hands it to requestHead, which prepends a pipe-delimited header built from the
 * current login's bank configuration. requestLength is not called here. It measures whatever
 * string it is given, so applying it to receiptPacker's result makes the prefix count the header
 * too. The header and the body each draw their own value from Sequence.genSequence, so one message
 * carries two separate sequence numbers.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.CzccbDcCommConfig;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class RequestPacker {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RequestPacker.class);

    /**
     * Queries a single day, because transDate fills both beginDate and endDate. Paging starts at
     * record 1 with a page size of 99999, so a day with up to 99999 rows fits in one page.
     * subaccountNo and reference are sent as empty elements.
     */
    public static String receiptPacker(String acNo, String transDate,String loanFlag) {

        Element BankData = JDomExtUtils.createRoot("BankData");
        {
            Element opReq = JDomUtils.addChild(BankData, "opReq");
            {
                Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
                JDomUtils.addChild(ReqParam, "orderFlowNo", Sequence.genSequence()+"");
                JDomUtils.addChild(ReqParam, "turnPageBeginPosTemp", "1");
                JDomUtils.addChild(ReqParam, "turnPageShowNum", "99999");
                JDomUtils.addChild(ReqParam, "accountNo", acNo);
                JDomUtils.addChild(ReqParam, "subaccountNo", "");
                JDomUtils.addChild(ReqParam, "beginDate", transDate);
                JDomUtils.addChild(ReqParam, "endDate", transDate);
                JDomUtils.addChild(ReqParam, "loanFlag", loanFlag);
                JDomUtils.addChild(ReqParam, "reference", "");
            }
        }
        String request = JDomUtils.doc2StrUTF8(new Document(BankData));
        request = requestHead(request);
        return request;

    }

    public static String requestHead(String request) {
        String loginId = EBContext.getContext().getBankLoginID();
        CzccbDcCommConfig commConfig = EBConfigBuilder.getInstance().buildConfig(CzccbDcCommConfig.class, loginId);
        String customerId = commConfig.getCustomerId();
        String userId = commConfig.getUserId();
        String certNo = commConfig.getCertNo();
        // Produces a 14-digit local-time stamp, with no separators, from year down to seconds.
        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        String bodyTimestamp = LocalDateTime.now().format(dateTimeFormatter);
        String sequence = Sequence.genSequence() + "";

        // The header has nine fields, each followed by '|', then '#', then the XML, for example
        // CBE030108|customerId|userId|030108|timestamp|seq|LN|E43|certNo|#<?xml...
        request = "CBE030108" + "|"
                + customerId + "|"
                + userId + "|"
                + "030108" + "|"
                + bodyTimestamp + "|"
                + sequence + "|"
                + "LN" + "|"
                +"E43"+"|"
                +certNo+"|"
                +"#"
                + request;
        return request;
    }

    /**
     * Prefixes the message with its length, which formatLen brings to five characters using '0' as
     * the pad. The count is String.length(), so it counts UTF-16 characters, not encoded bytes,
     * and Chinese text gives a smaller number than its UTF-8 byte size. If formatLen throws
     * UnsupportedEncodingException, the error is logged and the unpadded digits are used.
     */
    public static String requestLength(String request) {
        String requestLength = String.valueOf(request.length());
        try {
            requestLength = EBGStringUtils.formatLen(requestLength, 5, true, '0', "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage());
        }
        return requestLength + request;
    }
}
