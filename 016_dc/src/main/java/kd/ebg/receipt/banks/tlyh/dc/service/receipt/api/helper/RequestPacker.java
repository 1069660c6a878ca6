/*
 * Builds the JSON request for the receiptQryBCDCAndPrint service as reqData holding a head and a
 * body. One date fills both ends of the range. When printFlag is "1", the receipts to print come
 * from the keys of numMap, the same map ResponseParser fills with rcptNo values.
 */
package kd.ebg.receipt.banks.tlyh.dc.service.receipt.api.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ebg.egf.common.utils.Sequence;

public class RequestPacker {
    public static String queryReceiptRequest(String accNo, String transDate, String clientNo, String printFlag, int pageNum,int currentNum, Map<String,String> numMap,String currency) {
        String serviceId = "receiptQryBCDCAndPrint";
        JSONObject root = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("serviceId", serviceId);
        head.put("bussSeqNo","123413241");
        // txSno and thirdSeqNo each get their own value from Sequence.gen16Sequence on every call.
        head.put("txSno",Sequence.gen16Sequence());

        root.put("head",head);
        JSONObject body = new JSONObject();
        body.put("acctNo",accNo);
        body.put("acctType","1");

        body.put("startDate",transDate);
        body.put("endDate",transDate);
        // currentNum is sent as a string, while totalNum, filled from pageNum, stays a JSON
        // number.
        body.put("currentNum",Integer.toString(currentNum));
        body.put("totalNum",pageNum);
        body.put("queryPrintFlag",printFlag);
        body.put("prtMd","1");
        body.put("ccy",currency);
        body.put("productType","1");
        body.put("seqMd","0");
        body.put("clientNo",clientNo);
        body.put("thirdSeqNo",Sequence.gen16Sequence());
        body.put("dealMd","1");

        root.put("body",body);

        // For any other printFlag, numMap is never read and no rcptSmyArray is sent. With flag
        // "1", keys R1 and R2 give [{rcptNo:R1},{rcptNo:R2}] in the map's iteration order.
        if("1".equals(printFlag)) {
            JSONArray rcptSmyArray = new JSONArray();

            for (Map.Entry<String, String> entry : numMap.entrySet()) {
               String rcptNo = entry.getKey();
               JSONObject rcpt = new JSONObject();
               rcpt.put("rcptNo",rcptNo);
               rcptSmyArray.add(rcpt);
            }
            body.put("rcptSmyArray", rcptSmyArray);
        }

        JSONObject reqData = new JSONObject();
        reqData.put("reqData", root);
        return reqData.toString();
    }
}
