/*
 * Talks to the front proxy. It builds the download request XML, sends a request string through an
 * IBankReceipt implementation and unwraps the reply. A reply counts as good only when header
 * returnCode is "0000"; its body bankMsg is then Base64-decoded, as UTF-8 text by getResponse or
 * as raw bytes by getResponseBytes. A hex-string decoder is also included.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message;

import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.api.GetBankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.api.GetBankReceiptFileImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.util.Base64Utils;

public class RequestUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RequestUtil.class);

    /**
     * 获取 下载报文请求接口信息
     */
    public final static String getDownloadFileRequestStr(String fileName) {

        // Same envelope as CommonPacker.packFileRequest, but the header fields are plain text
        // rather than CDATA, and bankFile carries the fixed marker receiptDownload instead of file
        // content.
        Element root = JDomExtUtils.createRoot("frontProxyRequst");
        Element header = JDomExtUtils.addChild(root, "header");
        JDomExtUtils.addChildText(header, "sequnce", Sequence.genSequence() + "");
        JDomExtUtils.addChildText(header, "type", "download");

        Element body = JDomExtUtils.addChild(root, "body");

        JDomExtUtils.addChildCDData(body, "fileName", fileName);
        JDomExtUtils.addChildCDData(body, "bankFile", "receiptDownload");


        Document document = new Document(root);
        return JDomExtUtils.doc2StrUTF8(document);
    }

    /**
     * 下载请求响应结果
     */
    public final static String getResponse(String rsp) {
        // Stays empty only if decoding hits an UnsupportedEncodingException, which is caught and
        // logged.
        String result = "";

        Document doc = JDomExtUtils.str2Doc(rsp, "UTF-8");

        Element root = doc.getRootElement();
        Element header = JDomExtUtils.getChildElement(root, "header");
        String returnCode = JDomExtUtils.getChildText(header, "returnCode");
        String returnMsg = JDomExtUtils.getChildText(header, "returnMsg");


        Element body = JDomExtUtils.getChildElement(root, "body");
        // A non-0000 code is logged and thrown as ReceiptException carrying the code and message,
        // so callers never get a result for a failed reply.
        if (!"0000".equals(returnCode)) {
            logger.error("前置机返回错误：" + returnCode + returnMsg);
            throw new ReceiptException(String.format(ResManager.loadKDString("前置机返回错误：[%1$s]%2$s", "RequestUtil_1",
                    "ebg-receipt-banks-ccb-ccip",
                    new Object[]{}), returnCode, returnMsg));
        } else {
            try {
                result = JDomExtUtils.getChildText(body, "bankMsg");
                // bankMsg holds Base64 text; the decoded bytes are read back as UTF-8.
                result = new String(Base64Utils.decodeFromString(result), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("", e);
            }
        }
        return result;
    }

    /**
     * Byte form of getResponse for binary content. On a non-0000 code it logs and returns null
     * instead of throwing, so callers must check for null.
     */
    public final static byte[] getResponseBytes(String rsp) {
        byte[] result = null;

        Document doc = JDomExtUtils.str2Doc(rsp, "UTF-8");

        Element root = doc.getRootElement();
        Element header = JDomExtUtils.getChildElement(root, "header");
        String returnCode = JDomExtUtils.getChildText(header, "returnCode");
        String returnMsg = JDomExtUtils.getChildText(header, "returnMsg");


        if (!"0000".equals(returnCode)) {
            logger.error("前置机返回错误：" + returnCode + returnMsg);
        } else {
            Element body = JDomExtUtils.getChildElement(root, "body");
            String temp = JDomExtUtils.getChildText(body, "bankMsg");
            result = Base64Utils.decodeFromString(temp);
        }
        return result;
    }

    /**
     * 将大写十六进制字符串转换为字节数组
     */
    public static byte[] hexStr2Byte(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        // The length is halved with integer division, so an odd final character is ignored. Each
        // pair maps through the uppercase table: "1F" gives 1*16+15 = 31, and "FF" gives 255,
        // stored as byte -1.
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return bytes;
    }


    /**
     * Puts the request under the requestStr key and runs it through GetBankReceiptDownloadImpl.
     * The data is cast to String and decoded by getResponse, so proxy errors arrive as
     * ReceiptException.
     */
    public final static String sendReq2Proxy(String data) {
        Map<String,Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("requestStr", data);
        BankReceiptRequest request = BankReceiptRequest.builder().paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptDownloadImpl();
        BankReceiptResponseEB receiptResponseEB = iBankReceipt.doBiz(request);
        String responseStr = (String) receiptResponseEB.getData();
        return getResponse(responseStr);
    }

    /**
     * Identical to sendReq2Proxy except that the request goes through GetBankReceiptFileImpl.
     */
    public final static String sendFileReq2Proxy(String data) {
        Map<String,Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("requestStr", data);
        BankReceiptRequest request = BankReceiptRequest.builder().paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileImpl();
        BankReceiptResponseEB receiptResponseEB = iBankReceipt.doBiz(request);
        String responseStr = (String) receiptResponseEB.getData();
        return getResponse(responseStr);
    }


}
