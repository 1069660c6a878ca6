/*
 * Reads the bank's JSON replies for the receipt service. Both methods reject an empty reply and
 * throw a service exception carrying errorCode and errorMsg when head.errorCode is not 000000. The
 * first method maps each receipt summary into numMap, from receipt number to PDF file name, and
 * reports whether the last page was reached. The second method returns the body's filePath.
 */
package kd.ebg.receipt.banks.tlyh.dc.service.receipt.api.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class ResponseParser {
    public static boolean queryReceiptResponse(String responseStr,int page, int pageNum,Map<String,String> numMap) {
        if (EBGStringUtils.isEmpty(responseStr)) {
            throw new ReceiptException(ResManager.loadKDString("银行响应内容为空", "ResponseParser_0", "ebg-receipt-banks-tlyh-dc", new Object[0]));
        }
        // JSON化
        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        JSONObject head = jsonObject.getJSONObject("head");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(head.getString("errorCode"));
        rsp.setResponseMessage(head.getString("errorMsg"));
        // The comparison ignores case. A missing errorCode also fails this test and throws.
        if (!"000000".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("本次查询返回了非正常的返回码：%1$s;返回码描述：%2$s", "ResponseParser_3", "ebg-receipt-banks-tlyh-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        JSONObject body = jsonObject.getJSONObject("body");
        JSONArray lbyAcctDtlArray = body.getJSONArray("rcptSmyArray");
        // An empty summary list throws instead of returning, so a page with zero receipts never
        // reaches the caller.
        if (lbyAcctDtlArray.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("银行返回回单信息为空", "ResponseParser_2", "ebg-receipt-banks-tlyh-dc", new Object[0]));
        }
        String separator = "_";
        for (Object receiptObject : lbyAcctDtlArray) {
            JSONObject receiptJSON = (JSONObject) receiptObject;
            String rcptNo = receiptJSON.getString("rcptNo");
            String oriTranSeqNo = receiptJSON.getString("oriTranSeqNo");
            String oriTranAmt = receiptJSON.getString("oriTranAmt");
            // Amounts are fixed to two decimals with half-up rounding: for example, 12.345 becomes
            // 12.35 and 100 becomes 100.00.
            oriTranAmt = new BigDecimal(oriTranAmt).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
            String drCrFlag = receiptJSON.getString("drCrFlag");
            // Names follow the pattern oriTranSeqNo_amount_drCrFlag.pdf, for example
            // S01_12.35_D.pdf. A repeated rcptNo overwrites the earlier name in numMap.
            StringBuilder fileName = new StringBuilder();
            fileName.append(oriTranSeqNo).append(separator);
            fileName.append(oriTranAmt).append(separator);
            fileName.append(drCrFlag).append(".pdf");
            numMap.put(rcptNo,fileName.toString());
        }
        String totalRows = body.getString("totalRows");
        // Returns true on the last page. With pageNum 50, page 3 and totalRows 120, 150 >= 120
        // holds. A missing or non-integer totalRows makes parseInt throw.
        return pageNum * page >= Integer.parseInt(totalRows);
    }

    public static String queryReceiptResponse(String rspStr) {
        if (EBGStringUtils.isEmpty(rspStr)) {
            throw new ReceiptException(ResManager.loadKDString("银行响应内容为空", "ResponseParser_0", "ebg-receipt-banks-tlyh-dc", new Object[0]));
        }
        // JSON化
        JSONObject jsonObject = JSONObject.parseObject(rspStr);
        JSONObject head = jsonObject.getJSONObject("head");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(head.getString("errorCode"));
        rsp.setResponseMessage(head.getString("errorMsg"));
        if (!"000000".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("本次查询返回了非正常的返回码：%1$s;返回码描述：%2$s", "ResponseParser_3", "ebg-receipt-banks-tlyh-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        JSONObject body = jsonObject.getJSONObject("body");
        // Returns filePath as given, or null when the body lacks that key.
        return body.getString("filePath");
    }
}
