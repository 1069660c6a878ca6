package bankfronts.bsz;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;

/**
 * Stand-in for the BSZ (苏州银行) open API: HTTP POST of one flat JSON object (body fields and header fields
 * CONSUMER_SEQ_NO, HOST_NO, SERVICE_CODE, TRAN_DATE...), answered {"header":{RET_CODE,RET_MSG},"body":{...}}.
 * OPCB000016 pages the receipts of an account and day (RECEIPT_NO = file name without .pdf; HDQP2001 when there is
 * none); OPCB000027 gives one receipt as base64 in DOWNLOAD_FILE. An account without a folder is refused.
 */
public class BszFront extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        // No header field or signature is checked; only ACCT_NO, SERVICE_CODE and the service's
        // own fields are read, unlike a bank's API, which authenticates its callers.
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        String accNo = request.getString("ACCT_NO");
        String service = request.getString("SERVICE_CODE");
        JSONObject replyBody = new JSONObject(true);
        String code = "000000";
        String message = "交易成功";
        if (!folder.resolve(accNo).toFile().isDirectory()) {
            code = "HDQP1001";
            message = "账号" + accNo + "不存在";
        } else if ("OPCB000016".equals(service)) {
            String date = request.getString("START_DATE");
            List<Path> files = folder.files(accNo, date);
            int page = Integer.parseInt(request.getString("CURRENT_PAGE"));
            int size = Integer.parseInt(request.getString("PAGE_ROW_COUNT"));
            if (files.isEmpty()) {
                code = "HDQP2001";
                message = "查询无记录";
            } else {
                JSONArray items = new JSONArray();
                for (int i = (page - 1) * size; i < files.size() && i < page * size; i++) {
                    JSONObject item = new JSONObject(true);
                    item.put("RECEIPT_NO", ReceiptFolder.base(files.get(i)));
                    item.put("ACCT_NO", accNo);
                    item.put("TRAN_DATE", date);
                    items.add(item);
                }
                replyBody.put("TOTAL_ROW_COUNT", String.valueOf(files.size()));
                replyBody.put("RECEIPT_ARRAY", items);
            }
        } else if ("OPCB000027".equals(service)) {
            Path file = folder.find(accNo, request.getString("RECEIPT_NO") + ".pdf");
            if (file == null) {
                code = "HDQP2002";
                message = "回单" + request.getString("RECEIPT_NO") + "不存在";
            } else {
                replyBody.put("DOWNLOAD_FILE", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
            }
        } else {
            code = "HDQP9999";
            message = "不支持的交易" + service;
        }
        JSONObject header = new JSONObject(true);
        header.put("RET_CODE", code);
        header.put("RET_MSG", message);
        JSONObject reply = new JSONObject(true);
        reply.put("header", header);
        reply.put("body", replyBody);
        return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
