/*
 * Finds nodes in bank response text and XML. When a node is missing, it throws a service exception
 * naming the node rather than returning -1 or null.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class Check {

    /**
     * Returns the first position of node in signed. dataType only labels the error message, and
     * the two public wrappers supply the signature or verify-signature text.
     */
    private static int getIndex(String dataType,String signed, String node) {
        int index = signed.indexOf(node);
        if (-1 == index) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s 银行响应数据中没有包含%2$s节点", "Check_6", "ebg-receipt-banks-spdb-dc"), dataType,node));
        }
        return index;
    }
    public static int getDecodeSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("验证签名", "Check_2", "ebg-receipt-banks-spdb-dc"), signed, node);
    }

    public static int getSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("签名", "Check_3", "ebg-receipt-banks-spdb-dc"), signed, node);
    }

    /**
     * The error message includes the parent element's string form and the missing child's name. On
     * success the child is returned so callers can chain further lookups.
     */
    public static Element checkNoNullChildElement(Element element, String node) {
        Element child = element.getChild(node);
        if (null == child) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("节点%1$s中没有包含子节点%2$s,请检查银行响应报文是否包含该节点.", "Check_7", "ebg-receipt-banks-spdb-dc"), element, node));
        }
        return child;
    }
}
