/*
 * Builds outgoing bank messages. buildHead creates an ap root whose head carries the transaction
 * code, request number, current date and time, and flags, plus an empty body for callers to fill.
 * buildCommonMsg frames the serialised XML with a ten-character length field and a two-character
 * 00 field. Lengths are counted in bytes of the charset bank parameter. Failures in formatLen and
 * getLength are logged and yield an empty string or 0 instead of throwing.
 */
package kd.ebg.receipt.banks.bcs.cmp.service.utils;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Packer.class);

    public static Element buildHead(String trsCode, String seqNo){
        // The short form fixes both sign and file_flag to 0.
        return buildHead(trsCode,seqNo,"0","0");
    }

    public static Element buildHead(String trsCode, String seqNo,String sign,String fileFlag) {
        Element root = new Element("ap");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "tr_code", trsCode);
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "user_id", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", seqNo);

        // One Date instance feeds both fields, so tr_acdt and tr_time come from the same instant
        // even around midnight.
        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateUtil.formatDate(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateUtil.formatDate(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", sign);
        JDomUtils.addChild(head, "file_flag", fileFlag);
        JDomUtils.addChild(head, "reserved", "");
        JDomUtils.addChild(head, "session_id", "");
        JDomUtils.addChild(head, "local_ip", "");
        JDomUtils.addChild(head, "mac_addr", "");
        JDomUtils.addChild(head, "internet_ip", "");


        // body
        JDomUtils.addChild(root, Constant.BODY);

        return root;
    }


    public static String buildCommonMsg(String xmlStr) {
        int length = getLength(xmlStr);
        StringBuilder buffer = new StringBuilder();
        // The length counts the XML bytes plus the two characters of the 00 field that follows,
        // but not the ten-character prefix itself. For example, 300 bytes of XML gives 302, padded
        // with '0' to ten characters.
        buffer.append(formatLen(Integer.toString(length + 2), 10));
        buffer.append("00");
        buffer.append(xmlStr);
        return buffer.toString();
    }

    public static String formatLen(String orgStr, int expectedLength) {
        try {
            // Any exception here is logged and produces an empty string, so it does not propagate
            // to the caller.
            String encoding = RequestContextUtils.getBankParameterValue("charset");
            return StringFormater.formatLen(orgStr, expectedLength, true, '0', encoding);
        } catch (Exception e) {
            logger.info("格式化字符串出错，", e);
            return "";
        }
    }

    public static int getLength(String msg) {
        String encoding = RequestContextUtils.getBankParameterValue("charset");
        int length;
        try {
            // This is a byte count in the bank's charset, not a character count, so multi-byte
            // characters add more than one each. If the encoding fails, the method returns 0.
            length = msg.getBytes(encoding).length;
        } catch (Exception e) {
            logger.info("获取报文头+报文体长度是出错，", e);
            return 0;
        }
        return length;
    }



}
