/*
 * Builds the common opReq request head and joins a request element into form text for sending.
 * joinRequest serializes the element in GB18030, optionally replaces it with its SignHelper
 * signature, and produces opName=<name>&reqData=<data>.
 */
package kd.ebg.receipt.banks.bjb.dc.service.util;

import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.bjb.dc.service.receipt.sign.SignHelper;

import org.jdom2.Element;

public class PackerUtil {
    private static final String USER_CODE = "-1";

    public static Element createRequestHead(String opName, String opId) {
        Element opReq = new Element("opReq");
        JDomUtils.addChild(opReq, "opName", opName);
        JDomUtils.addChild(opReq, "serialNo", opId);
        // reqTime carries only today's date, formatted by LocalDateUtil.
        JDomUtils.addChild(opReq, "reqTime", LocalDateUtil.formatDate(LocalDate.now()));
        return opReq;
    }

    public static String joinRequest(Element element, String opName) {
        return joinRequest(element, opName, false);
    }

    public static String joinRequest(Element element, String opName, boolean isSign) {
        String data = JDomUtils.root2String(element, "GB18030");
        // With isSign true, reqData holds the signature returned by the signing service instead of
        // the XML itself.
        if (isSign)
            data = SignHelper.sign(data);
        StringBuilder sb = new StringBuilder();
        sb.append("opName").append("=").append(opName);
        sb.append("&").append("reqData").append("=").append(data);
        return sb.toString();
    }
}
