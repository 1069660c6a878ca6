/*
 * Builds the JDOM head and body elements for SPDB requests. There is one common head carrying
 * transaction code, sign flag, master id, packet id and timestamp, and one body builder each for
 * WJ01, DY47 and WJ12. The head and the WJ01 body read SPDBDCCommConfig for the bank login in the
 * current EBContext, so that context must be set before they are called.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Element;

public class Packer {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(Packer.class);

    public static Element buildHeadMessage(String transCode) {
        logger.info("buildHeadMessage-begin");
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig spdbdcCommConfig = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        String masterID = spdbdcCommConfig.getMasterNo();

        Element head = new Element("head");
        JDomUtils.addChild(head, "transCode", transCode);
        // signFlag is always 1. packetID is 00 followed by Sequence.gen18Sequence, and timeStamp
        // is local time formatted as yyyy-MM-dd HH:mm:ss.
        JDomUtils.addChild(head, "signFlag", "1");
        JDomUtils.addChild(head, "masterID", masterID);
        JDomUtils.addChild(head, "packetID", "00" + Sequence.gen18Sequence());
        JDomUtils.addChild(head, "timeStamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        logger.info("buildHeadMessage-end");
        return head;
    }

    public static Element buildWJ01Body(String accNo, String date) {
        logger.info("buildWJ01Body-begin");
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig spdbdcCommConfig = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        String testTime = spdbdcCommConfig.getBiSafeTestTime();
        Element body = new Element("body");
        // The account number goes through StringLength.fixed with a space filler and length 20
        // before it is added.
        String acctNoFixLength = StringLength.fixed(accNo, " " , 20, false);
        JDomUtils.addChild(body, "acctNo", acctNoFixLength);
        JDomUtils.addChild(body, "fileBusinessType", "1");
        // A configured biSafeTestTime replaces the requested date, so fileDownloadPar becomes 3|
        // followed by the test value instead of 3| followed by the given date.
        if (StringUtils.isNotEmpty(testTime)) {
            date = testTime;
        }
        JDomUtils.addChild(body, "fileDownloadPar", "3|" + date);
        logger.info("buildWJ01Body-end");
        return body;
    }

    /**
     * start sets beginNumber, and each request asks for 10 records, so reading more than 10 needs
     * further calls with a larger start. beginDate and endDate take the same date, which limits
     * the query to one day.
     */
    public static Element buildDY47Body(String accNo,String date,int start) {
        logger.info("buildDY47Body-begin");
        Element body = new Element("body");
        JDomUtils.addChild(body,"billDownloadChanel","1");
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body,"singleOrBatchFlag","1");
        JDomUtils.addChild(body,"beginNumber",String.valueOf(start));
        JDomUtils.addChild(body,"queryNumber","10");
        JDomUtils.addChild(body,"beginDate",date);
        JDomUtils.addChild(body,"endDate",date);
        logger.info("buildDY47Body-end");
        return body;
    }
    /**
     * recNo is sent as fileDownloadPar. The account number is sent as given, without the
     * fixed-length padding used for WJ01.
     */
    public static Element buildWJ12Body(String accNo,String date,String recNo) {
        logger.info("buildWJ12Body-begin");
        Element body = new Element("body");
        JDomUtils.addChild(body,"acctNo",accNo);
        JDomUtils.addChild(body,"fileDownloadFlag","1");
        JDomUtils.addChild(body,"fileDownloadPar",recNo);
        logger.info("buildWJ12Body-end");
        return body;
    }
}
