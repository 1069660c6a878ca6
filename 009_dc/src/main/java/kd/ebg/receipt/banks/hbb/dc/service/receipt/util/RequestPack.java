/*
 * Builds the XML request strings for two bank receipt operations: a paged receipt-information
 * query and a receipt-file download application. Each public builder creates a "Message" root,
 * attaches the shared Head from headPack, fills a Body with the account and date, and serializes
 * the result as UTF-8 text. No state is shared between calls.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class RequestPack {
    /**
     * 回单信息查询每页条数
     */
    public static final int REQ_NUMBER = 50;

    /**
     * 构造回单信息查询请求报文
     * // ReceiptQry  回单信息查询接口
     * @param acNo 客户账号
     * @param startNumber 起始记录号，从0开始
     */
    public static String receiptDetailt(String acNo, String transDate, int startNumber) {
        String TransactionId = "eb2e-acmgmt.ReceiptQry";
        Element root = JDomExtUtils.createRoot("Message");
        JDomUtils.addChild(root, headPack(TransactionId));
        Element body = JDomUtils.addChild(root, "Body");
        //客户账号及查询日期区间
        JDomUtils.addChild(body, "acNo", acNo);
        // The same transDate is used for both bounds, so each query covers a single day.
        JDomUtils.addChild(body, "startDate", transDate);
        JDomUtils.addChild(body, "endDate", transDate);
        // startNumber is the caller's record offset, and each page asks for REQ_NUMBER (50)
        // records. For example, a start of 0 asks for records 0 to 49.
        JDomUtils.addChild(body, "startNumber", String.valueOf(startNumber));
        JDomUtils.addChild(body, "reqNumber", String.valueOf(REQ_NUMBER));
        JDomUtils.addChild(body, "reqReserved1", "");
        JDomUtils.addChild(body, "reqReserved2", "");

        // The whole document is turned into a UTF-8 string, which is what the builder returns.
        String request = JDomUtils.doc2StrUTF8(new Document(root));
        return request;
    }

    /**
     * 构造回单文件下载请求报文
     * // ReceiptApply  回单文件下载申请接口
     * @param  acNo 客户账号
     */
    public static String receiptDownload(String acNo, String transDate) {
        String TransactionId = "eb2e-acmgmt.ReceiptApply";
        Element root = JDomExtUtils.createRoot("Message");
        JDomUtils.addChild(root, headPack(TransactionId));
        Element body = JDomUtils.addChild(root, "Body");
        //交易日期
        JDomUtils.addChild(body, "transDate", transDate);
        JDomUtils.addChild(body, "acNo", acNo);
        JDomUtils.addChild(body, "reqReserved1", "");
        JDomUtils.addChild(body, "reqReserved2", "");

        String request = JDomUtils.doc2StrUTF8(new Document(root));
        return request;
    }

    /*
     *  Head
     */
    public static Element headPack(String TransactionId) {
        // The journal number is the generated sequence value with "00" appended, so each call to
        // headPack gets a fresh value.
        String str = Sequence.gen18Sequence() + "";
        StringBuilder ERPJnlNo = new StringBuilder();
        ERPJnlNo.append(str).append("00");
        // The timestamp comes from the local clock at the moment the head is built, in seconds
        // precision.
        String ERPTrsTimestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Element head = new Element("Head");
        JDomUtils.addChild(head, "_TransactionId", TransactionId);
        JDomUtils.addChild(head, "ERPTrsTimestamp", ERPTrsTimestamp);
        JDomUtils.addChild(head, "ERPJnlNo", ERPJnlNo.toString());
        // IP, MAC and CifSeq are always sent as empty elements.
        JDomUtils.addChild(head, "IP", "");
        JDomUtils.addChild(head, "MAC", "");
        JDomUtils.addChild(head, "CifSeq", "");
        return head;
    }
}
