/*
 * Reads bank responses. parseRecvMsg removes everything before the first "<ap>" so the rest can be
 * parsed as XML. parserHead then takes the parsed root and checks the status fields in its "head".
 * Any ret_code other than "0000" raises a service exception. Otherwise it returns a BankResponse
 * whose code is succ_flag and whose message is the first non-empty value of ext_info or ret_info,
 * or else a localized text.
 */
package kd.ebg.receipt.banks.bod.cmp.service.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class Parser {

    /**
     * 解析响应包的头信息
     */
    public static BankResponse parserHead(Element root) {
        BankResponse response = new BankResponse();

        // If there is no "head" child, getChild returns null and the next line throws a
        // NullPointerException. A missing field inside head yields null.
        Element head = root.getChild("head");
        String succ_flag = head.getChildTextTrim("succ_flag");
        String ret_code = head.getChildTextTrim("ret_code");
        String ret_msg = head.getChildTextTrim("ret_info");
        String ext_info = head.getChildTextTrim("ext_info");

        // Only the exact text "0000" passes, so "0001" or a missing ret_code (null) both throw.
        if (!"0000".equals(ret_code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应报文出错，报文返回状态：%1$s,银行返回信息：%2$s,银行返回附加信息：%3$s", "Parser_8", "ebg-aqap-banks-bod-cmp", new Object[0]),
                ret_code, ret_msg, ext_info));
        }

        // succ_flag is stored as given, possibly null, whatever its value.
        response.setResponseCode(succ_flag);
        if (!StringUtils.isEmpty(ext_info)) {
            response.setResponseMessage(ext_info);
        } else {
            if (!StringUtils.isEmpty(ret_msg)) {
                response.setResponseMessage(ret_msg);
            } else {
                response.setResponseMessage(String.format(ResManager.loadKDString("银行响应信息为空，交易状态码为：%s", "Parser_3", "ebg-receipt-banks-bod-cmp", new Object[0]), succ_flag));
            }
        }

        return response;
    }

    /**
     * 去掉返回报文中 "<ap>" 之前的内容
     */
    public static String parseRecvMsg(String msg) {
        // For "00<ap>…" the index is 2, so "<ap>…" is returned. If "<ap>" is absent, indexOf gives
        // -1 and substring throws StringIndexOutOfBoundsException.
        int startIndex = msg.indexOf("<ap>");
        return msg.substring(startIndex);
    }


}
