/*
 * Reads the head of a response root into a BankResponse, with code succ_flag + "_" + ret_code and
 * message ext_info or ret_info, and trims raw reply text so it starts at the "<ap>" root.
 */
package kd.ebg.receipt.banks.jsb.cmp.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class Parser {

    /**
     * 解析响应包的头信息，响应码为 succ_flag + "_" + ret_code
     */
    public static BankResponse parser(Element root) {
        BankResponse response = new BankResponse();
        Element head = root.getChild("head");
        String succ_flag = head.getChildTextTrim("succ_flag");
        String ret_code = head.getChildTextTrim("ret_code");
        String ret_msg = head.getChildTextTrim("ret_info");
        String ext_info = head.getChildTextTrim("ext_info");
        // Missing elements appear as the text "null" in the combined code.
        response.setResponseCode(succ_flag + "_" + ret_code);
        response.setResponseMessage(StringUtils.isEmpty(ext_info) ? ret_msg : ext_info);
        return response;
    }

    /**
     * 去掉返回报文中 "<ap>" 之前的内容
     */
    public static String parseRecvMsg(String msg) {
        // "<ap>" must be present, since -1 makes substring throw.
        int startIndex = msg.indexOf("<ap>");
        return msg.substring(startIndex);
    }
}
