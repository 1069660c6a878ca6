/*
 * Holds the parts of one response: header return code and message, whether more packets follow,
 * and the body XML.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

/**
 *  描述：平安银行响应报文信息（报文头返回码、返回描述、后续包标志及报文体）
 */
public class ReceiptInfo {
    private String ReturnCode;    //返回码
    private String ReturnMsg;     //返回描述
    /**
     * Defaults to false until set, meaning no further packet.
     */
    private boolean MorePage;     //是否有后续包
    private String XmlStr;        //报文体

    public String getReturnCode() {
        return ReturnCode;
    }

    public void setReturnCode(String returnCode) {
        ReturnCode = returnCode;
    }

    public String getReturnMsg() {
        return ReturnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        ReturnMsg = returnMsg;
    }

    public void setMorePage(boolean morePage) {
        MorePage = morePage;
    }

    public String getXmlStr() {
        return XmlStr;
    }

    public void setXmlStr(String xmlStr) {
        XmlStr = xmlStr;
    }
}
