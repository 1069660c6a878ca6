/*
 * Helpers for reading parsed response elements. Child lookups are made in the parent's own
 * namespace, so a child in another namespace counts as absent. handleErrorResponse treats a
 * response without TransContent as a failure and builds its message from the ReturnCode and
 * ReturnMsg attributes of the root.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.jdom2.Element;

/**
 * @Description 报文解析
 */
public class OFDParse {


    public static Element getUnNullChildElement(Element root, String childrenName) {
        // The lookup uses root's namespace, so this works on responses whose namespace
        // declarations were kept.
        Element child = root.getChild(childrenName, root.getNamespace());
        if (child != null) {
            return child;
        } else {
            // The message names both the parent element and the missing child; the exception is
            // unchecked.
            throw new RuntimeException(String.format(ResManager.loadKDString("节点<%1$s>下未包含节点<%2$s>", "OFDParse_4", "ebg-receipt-banks-ceb-dc", new Object[0]), root.getName(), childrenName));
        }

    }

    public static String getChildText(Element root, String childrenName) {
        // JDOM returns null here when the child is absent, so callers get null rather than an
        // exception.
        String text = root.getChildText(childrenName, root.getNamespace());
        return text;
    }

    public static boolean isContainNodeByName(Element root, String childrenName) {
        Element child = root.getChild(childrenName, root.getNamespace());
        if (child != null) {
            return true;
        }
        return false;
    }

    /**
     * 解析接口OFD和PDf返回错误信息公共方法
     * @param root 响应报文根节点
     * @param code 接口交易码
     */
    public static void handleErrorResponse(Element root,String code){
        // Only a missing TransContent counts as an error; a response that has TransContent returns
        // without any check of its codes.
        if (!isContainNodeByName(root,"TransContent")){
            // Code and message are read as attributes of the root element; when an attribute is
            // absent the value is null and shows as "null" in the message.
            final String returnCode = root.getAttributeValue("ReturnCode");
            final String returnMsg = root.getAttributeValue("ReturnMsg");
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(code).append(ResManager.loadKDString("接口返回错误：错误码：[", "OFDParse_2", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnCode).append("]");
            errorMsg.append(ResManager.loadKDString("错误描述[", "OFDParse_3", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnMsg).append("]");
            throw new ReceiptException(errorMsg.toString());
        }


    }

}
