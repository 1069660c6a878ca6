/*
 * Turns the bank's XML replies into results. Both methods reject null or whitespace-only input,
 * read IBSReturnCode and IBSReturnMsg from Head, and compare codes case-insensitively. Code
 * "00000001" raises a message about a response timeout that requires logging in to the proxy tool
 * again. Any other code that is not accepted raises a generic error carrying the code and message.
 * detailParser turns each list element of a ReceiptQry reply into a DetailInfo. receiptParser only
 * reports that a ReceiptApply was accepted.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.info.DetailInfo;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.jdom2.Document;
import org.jdom2.Element;

public class ReponsePars {
    /**
     * 解析回单信息查询返回报文
     */
    public static List<DetailInfo> detailParser(String response) {
        List<DetailInfo> result = new ArrayList(16);
        if ((response == null) || (response.trim().length() == 0)) {
            throw new ReceiptException(ResManager.loadKDString("银行返回响应报文为空", "ReponsePars_0", "ebg-receipt-banks-hbb-dc", new Object[0]));
        }
        // The reply is parsed as UTF-8 text.
        Document document = JDomUtils.str2DocUTF8(response);
        Element root = document.getRootElement();
        Element Head = JDomUtils.getUnNullChildElement(root, "Head");
        String IBSReturnCode = JDomUtils.getUnNullChildText(Head, "IBSReturnCode");
        String IBSReturnMsg = JDomUtils.getUnNullChildText(Head, "IBSReturnMsg");
        if ("00000000".equalsIgnoreCase(IBSReturnCode)) {
            Element Body = JDomUtils.getUnNullChildElement(root, "Body");

            // JDOM's getChildren(name) returns only direct children of Body with that name, so
            // nested list elements are not read.
            List<Element> lists = Body.getChildren("list");

            lists.forEach(list -> {
                DetailInfo body = new DetailInfo();
                String acNo = JDomUtils.getUnNullChildText(list, "acNo");
                String transDate = JDomUtils.getUnNullChildText(list, "transDate");
                String Jnlno = JDomUtils.getUnNullChildText(list, "Jnlno");
                String amount = JDomUtils.getUnNullChildText(list, "amount");
                String hisJnlNo = JDomUtils.getUnNullChildText(list, "hisJnlNo");

                // The file name is built from hisJnlNo, not from the Jnlno stored as the journal
                // number, so the two fields may differ.
                String pdfFileName = acNo + hisJnlNo + ".pdf";

                body.setACNO(acNo);
                body.setTRANSDATE(transDate);
                body.setJNLNO(Jnlno);
                body.setAMOUNT(amount);
                body.setPDFFILENAME(pdfFileName);
                result.add(body);
            });
            return result;
        }
        if ("00000001".equalsIgnoreCase(IBSReturnCode)) {
            throw new ReceiptException(
                    String.format(ResManager.loadKDString("银行返回错误。返回码：%1$s银行响应超时，需要重新登录代理工具。返回信息：%2$s", "ReponsePars_4",
                            "ebg-receipt-banks-hbb-dc", new Object[0]), IBSReturnCode,
                            IBSReturnMsg));
        }
        throw new ReceiptException(
                String.format(ResManager.loadKDString("银行返回错误。返回码：%1$s返回信息：%2$s", "ReponsePars_5",
                        "ebg-receipt-banks-hbb-dc", new Object[0]), IBSReturnCode, IBSReturnMsg));
    }

    /**
     * 解析回单文件下载接口返回报文
     */
    public static boolean receiptParser(String response) {
        if ((response == null) || (response.trim().length() == 0)) {
            throw new ReceiptException(ResManager.loadKDString("银行返回响应报文为空", "ReponsePars_0", "ebg-receipt-banks-hbb-dc", new Object[0]));
        }
        Document document = JDomUtils.str2DocUTF8(response);
        Element root = document.getRootElement();
        Element Head = JDomUtils.getUnNullChildElement(root, "Head");
        String IBSReturnCode = JDomUtils.getUnNullChildText(Head, "IBSReturnCode");
        String IBSReturnMsg = JDomUtils.getUnNullChildText(Head, "IBSReturnMsg");
        if (("00000000".equalsIgnoreCase(IBSReturnCode)) || ("validation.apply.has.done.or.doing".equalsIgnoreCase(IBSReturnCode))) {

            return true;
        }
        if ("00000001".equalsIgnoreCase(IBSReturnCode)) {
            throw new ReceiptException(
                    String.format(ResManager.loadKDString("银行返回错误。返回码：%1$s银行响应超时，需要重新登录代理工具。返回信息：%2$s", "ReponsePars_4",
                            "ebg-receipt-banks-hbb-dc", new Object[0]), IBSReturnCode,
                            IBSReturnMsg));
        }
        throw new ReceiptException(
                String.format(ResManager.loadKDString("银行返回错误。返回码：%1$s返回信息：%2$s", "ReponsePars_5",
                        "ebg-receipt-banks-hbb-dc", new Object[0]), IBSReturnCode, IBSReturnMsg));
    }
}
