/*
 * Builds the XML request messages for the OFD statement and detail transactions. Callers make a
 * SystemHead with buildSystemHead, a TransHead with buildHead, and a TransContent from one of the
 * content builders, then pass all three to requestToXml. requestToXml puts them under a
 * Transaction root and returns the text from doc2StrGBK. buildSystemHead reads CifNo and UserID
 * from the CebDCCommConfig of the bank login held in the current EBContext, so that context must
 * be set before it is called.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * @Description 报文封装
 */
public class OFDPacker {

    /**
     * 构建请求报文root
     *
     * @return: org.jdom2.Element
     */
    public static Element buildRoot() {
        // Empty Transaction root; requestToXml fills it with the three parts.
        Element element = JDomUtils.createRoot("Transaction");
        return element;
    }

    /**
     * 合成报文（系统区+交易码+交易域）
     */
    public static String requestToXml(Element systemHead, Element transHead, Element transContent) {

        Element element = buildRoot();
        // The order of these calls sets the element order in the message: system area first, then
        // transaction head, then content.
        JDomUtils.addChild(element, systemHead);
        JDomUtils.addChild(element, transHead);
        JDomUtils.addChild(element, transContent);
        String request = JDomUtils.doc2StrGBK(new Document(element));
        return request;
    }


    /**
     * 构建b2e004034交易域
     *
     * @return: org.jdom2.Element
     */

    public static Element buildB2e004034TransContent(String clientPatchId, String clientBchID, String clientPchID) {


        // Each content builder makes its own TransContent root, which requestToXml then attaches
        // under Transaction.
        Element element = JDomUtils.createRoot("TransContent");
        Element reqData = JDomUtils.addChild(element, "ReqData");
        // This ReqData has the same three fields as buildB2e004037TransContent, so only the
        // TransCode passed to buildHead tells the two requests apart.
        JDomUtils.addChild(reqData, "ClientPatchID", clientPatchId);
        JDomUtils.addChild(reqData, "ClientBchID", clientBchID);
        JDomUtils.addChild(reqData, "ClientPchID", clientPchID);

        return element;
    }

    /**
     * OFD对账单下载交易域
     * */
    public static Element buildB2e004032TransContent(String clientPatchId, String accNo, LocalDate transDate) {
        Element element = JDomUtils.createRoot("TransContent");
        Element reqData = JDomUtils.addChild(element, "ReqData");
        // One formatted date fills both BeginDate and EndDate, so the request covers a single day.
        String transDateStr = LocalDateUtil.formatDate(transDate);
        JDomUtils.addChild(reqData, "ClientPatchID", clientPatchId);
        JDomUtils.addChild(reqData, "ActNo", accNo);
        JDomUtils.addChild(reqData, "BeginDate", transDateStr);
        JDomUtils.addChild(reqData, "EndDate", transDateStr);
        // These flag values are fixed and sent the same on every call.
        JDomUtils.addChild(reqData, "FileType", "2");
        JDomUtils.addChild(reqData, "SHFOBZ", "1");
        JDomUtils.addChild(reqData, "ElecBillForm", "2");

        return element;
    }

    /**
     * b2e004036获取OFD格式活期明细
     * */
    public static Element buildB2e004036TransContent(String clientPatchId, String accNo, LocalDate transDate) {
        Element element = JDomUtils.createRoot("TransContent");
        Element reqData = JDomUtils.addChild(element, "ReqData");
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // Period is the first six characters of the formatted date; a formatted string shorter
        // than six characters would throw StringIndexOutOfBoundsException.
        String period = transDateStr.substring(0,6);
        JDomUtils.addChild(reqData, "ClientPatchID", clientPatchId);
        JDomUtils.addChild(reqData, "ActNo", accNo);
        JDomUtils.addChild(reqData, "Period", period);
        JDomUtils.addChild(reqData, "SortType", "0");
        JDomUtils.addChild(reqData, "ElecBillForm", "1");

        return element;
    }


    /**
     * b2e004037获取OFD格式定期明细
     * */
    public static Element buildB2e004037TransContent(String clientPatchId, String clientBchID, String clientPchID) {


        Element element = JDomUtils.createRoot("TransContent");
        Element reqData = JDomUtils.addChild(element, "ReqData");
        JDomUtils.addChild(reqData, "ClientPatchID", clientPatchId);
        JDomUtils.addChild(reqData, "ClientBchID", clientBchID);
        JDomUtils.addChild(reqData, "ClientPchID", clientPchID);

        return element;
    }

    /**
     * 构建交易头
     *
     */
    public static Element buildHead(String transCode, String seqNo) {
        Element element = JDomUtils.createRoot("TransHead");
        JDomUtils.addChild(element, "TransCode", transCode);
        // The caller's seqNo goes into BatchID.
        JDomUtils.addChild(element, "BatchID", seqNo);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        // JnlDate (yyyyMMdd) and JnlTime (HHmmss) come from two separate reads of the system clock
        // in the default time zone.
        JDomUtils.addChild(element, "JnlDate", formatter.format(LocalDate.now()));
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("HHmmss");
        JDomUtils.addChild(element, "JnlTime", dateTimeFormatter.format(LocalDateTime.now()));
        return element;
    }

    /**
     * 构建系统区
     *
     */
    public static Element buildSystemHead() {
        // The config is keyed by the bank login ID of the current context.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        Element systemHead = JDomUtils.createRoot("SystemHead");
        // Language is fixed to zh_CN and most other system fields are sent empty; only CifNo and
        // UserID come from config.
        JDomUtils.addChild(systemHead, "Language", "zh_CN");
        JDomUtils.addChild(systemHead, "Encodeing", "");
        JDomUtils.addChild(systemHead, "Version", "");
        JDomUtils.addChild(systemHead, "ServiceName", "");
        JDomUtils.addChild(systemHead, "CifNo", config.getCifNo());
        JDomUtils.addChild(systemHead, "UserID", config.getUserID());
        JDomUtils.addChild(systemHead, "SyMacFlag", "");
        JDomUtils.addChild(systemHead, "MAC", "");
        JDomUtils.addChild(systemHead, "SyPinFlag", "");
        JDomUtils.addChild(systemHead, "PinSeed", "");
        JDomUtils.addChild(systemHead, "LicenseId", "");
        JDomUtils.addChild(systemHead, "Flag", "");
        JDomUtils.addChild(systemHead, "Note", "");
        return systemHead;
    }


}
