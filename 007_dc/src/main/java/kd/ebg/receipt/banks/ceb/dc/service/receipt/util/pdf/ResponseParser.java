/*
 * Parses b2e005023 responses. Each parser first removes the bank's namespace and schema attributes
 * as one exact string, so that later child lookups can use plain names. It then parses the text
 * through str2DocGBK. detailParser checks for errors, adds one map per RespData to the caller's
 * list and says whether another page remains. Callers can therefore loop on searchCount while it
 * returns true. receiptParser returns the downloaded file name.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.pdf;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Element;

/**
 * Stateless; results go into the caller's list or are returned.
 */
public class ResponseParser {


    /**
     * 解析回单列表，结果加入mapList
     *
     * @return: boolean 是否还有下一页
     */
    public static boolean detailParser(String response, List<Map<String, String>> mapList, int searchCount) {
        // Only the exact empty string is caught here; a null response would throw
        // NullPointerException at the replace call below.
        if ("".equals(response)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回响应报文为空", "ResponseParser_0", "ebg-receipt-banks-ceb-dc", new Object[]{}));
        }
        // The replace matches only this exact attribute text. If the spacing or order differs, the
        // namespace stays and the plain-name lookups below find nothing.
        response = response.replace(" xmlns=\"http://www.cebbank.com/wangshangyh/ebankToBiz\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.cebbank.com/wangshangyh/ebankToBiz schema_v0.5.5.xsd\"", "");
        Element root = JDomUtils.str2DocGBK(response).getRootElement();
        // An error element directly under the root is reported before TransContent is looked at.
        Element error = root.getChild("error");
        if (error != null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回错误：%s", "ResponseParser_4", "ebg-receipt-banks-ceb-dc", new Object[]{}), error.getTextTrim()));
        }

        // TransContent, TotalNum, ReturnCode and ReturnMsg are all required; if any is missing, an
        // exception is thrown even before the return code is checked.
        Element transContent = JDomExtUtils.getUnNullChildElement(root, "TransContent");
        String totalNum = JDomUtils.getUnNullChildElement(transContent, "TotalNum").getTextTrim();
        String returnCode = JDomUtils.getUnNullChildElement(transContent, "ReturnCode").getTextTrim();
        String returnMsg = JDomUtils.getUnNullChildElement(transContent, "ReturnMsg").getTextTrim();

        // Only "0000" counts as success.
        if (!"0000".equals(returnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回错误。返回码：%1$s  返回信息：%2$s", "ResponseParser_5", "ebg-receipt-banks-ceb-dc", new Object[]{}), returnCode, returnMsg));
        }

        Element batchRespList = JDomExtUtils.getUnNullChildElement(transContent, "BatchRespList");

        // getChildren returns an empty list when there are no RespData elements, and mapList is
        // then left unchanged.
        List<Element> respData = batchRespList.getChildren("RespData");
        respData.forEach(e -> {
            // Each map has exactly four keys, named after the response elements; a record missing
            // any of the four throws.
            Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
            String billNumber = JDomUtils.getUnNullChildElement(e, "BillNumber").getTextTrim();
            String writeDate = JDomUtils.getUnNullChildElement(e, "WriteDate").getTextTrim();
            String amount = JDomUtils.getUnNullChildElement(e, "Amount").getTextTrim();
            String flowNumber = JDomUtils.getUnNullChildElement(e, "FlowNumber").getTextTrim();
            map.put("BillNumber", billNumber);
            map.put("WriteDate", writeDate);
            map.put("Amount", amount);
            map.put("FlowNumber", flowNumber);
            mapList.add(map);

        });
        // More pages remain while the records requested so far (50 per page) are fewer than
        // TotalNum. With TotalNum 120, page 2 gives 100 < 120, which is true, and page 3 gives 150
        // < 120, which is false. A non-numeric TotalNum throws NumberFormatException.
        return 50 * searchCount < Integer.parseInt(totalNum);
    }

    /**
     * @Param: java.lang.String
     * @return: java.lang.String  下载回单的文件名
     */
    public static String receiptParser(String response) {
        if ("".equals(response)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回响应报文为空", "ResponseParser_0", "ebg-receipt-banks-ceb-dc", new Object[]{}));
        }
        response = response.replace(" xmlns=\"http://www.cebbank.com/wangshangyh/ebankToBiz\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.cebbank.com/wangshangyh/ebankToBiz schema_v0.5.5.xsd\"", "");
        Element root = JDomUtils.str2DocGBK(response).getRootElement();
        // The file name is read from the path TransContent/RespData/fileName; a missing element at
        // any level throws.
        Element transContent = JDomExtUtils.getUnNullChildElement(root, "TransContent");
        Element respData = JDomExtUtils.getUnNullChildElement(transContent, "RespData");
        // The element name is matched case-sensitively as lowercase "fileName".
        String fileName = JDomUtils.getUnNullChildElement(respData, "fileName").getTextTrim();
        return fileName;

    }

}
