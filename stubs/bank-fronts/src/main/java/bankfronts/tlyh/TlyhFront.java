package bankfronts.tlyh;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;

/**
 * Stand-in for the TLYH (浙江泰隆银行) front-end: HTTP POST of JSON {"reqData":{"head","body"}} to /preSfpPOST, UTF-8.
 * receiptQryBCDCAndPrint with queryPrintFlag 0 pages an account's receipts of a day (files named
 * rcptNo_oriTranSeqNo_oriTranAmt_drCrFlag.pdf); with 1 it puts the listed receipts, each as rcptNo.pdf, in a zip
 * under the account's day folder (print/), where the front proxy finds it, and answers its path.
 */
public class TlyhFront extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        if (!uri.startsWith("/preSfpPOST")) {
            throw new IllegalArgumentException("no service at " + uri);
        }
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("reqData");
        JSONObject query = request.getJSONObject("body");
        String accNo = query.getString("acctNo");
        String date = query.getString("startDate");
        JSONObject reply = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject replyBody = new JSONObject(true);
        head.put("errorCode", "000000");
        head.put("errorMsg", "交易成功");
        List<Path> files = folder.files(accNo, date);
        if (!"receiptQryBCDCAndPrint".equals(request.getJSONObject("head").getString("serviceId"))) {
            head.put("errorCode", "E00099");
            head.put("errorMsg", "不支持的服务" + request.getJSONObject("head").getString("serviceId"));
        } else if (!folder.resolve(accNo).toFile().isDirectory()) {
            head.put("errorCode", "E00001");
            head.put("errorMsg", "账号" + accNo + "不存在");
        } else if ("0".equals(query.getString("queryPrintFlag"))) {
            int from = Integer.parseInt(query.getString("currentNum")) - 1;
            JSONArray receipts = new JSONArray();
            for (int i = from; i < files.size() && i < from + query.getIntValue("totalNum"); i++) {
                String[] parts = ReceiptFolder.base(files.get(i)).split("_");
                JSONObject receipt = new JSONObject(true);
                receipt.put("rcptNo", parts[0]);
                receipt.put("oriTranSeqNo", parts[1]);
                receipt.put("oriTranAmt", parts[2]);
                receipt.put("drCrFlag", parts[3]);
                receipts.add(receipt);
            }
            replyBody.put("totalRows", String.valueOf(files.size()));
            replyBody.put("rcptSmyArray", receipts);
        } else {
            Path zip = folder.resolve(accNo + "/" + date + "/print/" + accNo + "_" + date + "_" + query.getString("currentNum") + ".zip");
            Files.createDirectories(zip.getParent());
            try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
                for (Object item : query.getJSONArray("rcptSmyArray")) {
                    String rcptNo = ((JSONObject) item).getString("rcptNo");
                    Path file = files.stream().filter(f -> ReceiptFolder.base(f).split("_")[0].equals(rcptNo)).findFirst().orElse(null);
                    if (file == null) {
                        head.put("errorCode", "E00002");
                        head.put("errorMsg", "回单号" + rcptNo + "不存在");
                        break;
                    }
                    zipOut.putNextEntry(new ZipEntry(rcptNo + ".pdf"));
                    zipOut.write(Files.readAllBytes(file));
                    zipOut.closeEntry();
                }
            }
            replyBody.put("filePath", "/" + folder.root().relativize(zip).toString().replace('\\', '/'));
        }
        reply.put("head", head);
        reply.put("body", replyBody);
        return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
