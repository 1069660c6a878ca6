/*
 * Shared message handling for this bank's cash management platform. createCommonHead builds an
 * "ap" root with a standard head and an empty body for callers to fill, and createCommonMsg adds
 * the length prefix before sending. On replies, parseRecvMsg cuts the text down to the "<ap>" root
 * and parseBankResponse reads the head into one combined code and a message. DetailImpl and
 * Receipt200218Impl call these in that order.
 */
package kd.ebg.receipt.banks.jjccb.cmp.service.utils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom2.Element;

/**
 * 九江银行现金管理平台 ap 报文的公共处理：报文头、通讯包装与响应头解析
 */
public class Common {

    /**
     * 构造交易通用报文头，并加上空的报文体
     */
    public static Element createCommonHead(String tr_code) {
        // The empty head fields are sent blank; the framework fills no values for them here.
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        // Each call draws a new request number from Sequence.
        JDomUtils.addChild(head, "req_no", Sequence.genSequence());
        // Date and time come from one Date instance so they always describe the same moment.
        Date d = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(d, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(d, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "");
        JDomUtils.addChild(head, "file_flag", "0");
        JDomUtils.addChild(head, "reserved", "");
        // Callers fetch this body by name and add their own fields to it.
        JDomUtils.addChild(ap, "body");
        return ap;
    }

    /**
     * 为上行报文加上10位长度前缀及交易标识"00"（正常交易）
     */
    public static String createCommonMsg(String xml) {
        String encoding = RequestContextUtils.getCharset();
        try {
            // The length counts the XML's bytes in the request charset plus 2 for the "00" marker
            // that follows the prefix.
            int length = xml.getBytes(encoding).length + 2;
            // Example: a 100-byte body gives length 102, written into a 10-character field filled
            // with '0', then "00" and the XML itself.
            return StringFormater.formatLen(Integer.toString(length), 10, true, '0', encoding) + "00" + xml;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 解析响应报文头，响应码为 succ_flag + "_" + ret_code
     */
    public static BankResponse parseBankResponse(Element head) {
        BankResponse response = new BankResponse();
        String ext_info = head.getChildTextTrim("ext_info");
        // Example: succ_flag "0" and ret_code "0000" give "0_0000", the success value callers test
        // for.
        response.setResponseCode(head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code"));
        // ext_info is preferred as the message; when it is empty or missing, ret_info is used.
        response.setResponseMessage(StringUtils.isEmpty(ext_info) ? head.getChildTextTrim("ret_info") : ext_info);
        return response;
    }

    /**
     * 去掉返回报文中 "<ap>" 之前的内容
     */
    public static String parseRecvMsg(String msg) {
        // The reply must contain "<ap>"; otherwise indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return msg.substring(msg.indexOf("<ap>"));
    }
}
