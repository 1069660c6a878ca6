package bankfronts.ceb;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import org.jdom2.Element;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for CEB's CsiiProxy (光大银行直连版): HTTP, {@code /ent/<transcode>.do}, GBK XML {@code <Transaction>}.
 * b2e005023 lists the PDF receipts of an account and day (by date; BillNumber = file name without extension,
 * FlowNumber and Amount = its parts before and after the first "_") or gives the fileName of one (by flow).
 * b2e004032 books the day's OFD receipts, b2e004036 the month's statements (the files of {@code <accNo>/<yyyyMM>});
 * b2e004034 / b2e004037 give the zip of a booking. {@code downloadFile.do} makes CsiiProxy fetch a file from the
 * bank: it is saved under {@code front.ceb.download/<yyyy-MM-dd of today>/}, where the front proxy reads it.
 * An account without a folder is refused.
 */
public class CebDcFront extends HttpFront {
    private static final String CHARSET = "GBK";
    /** ClientPchID of a booking → {accNo, day or month, suffix of its files} */
    private final Map<String, String[]> bookings = new ConcurrentHashMap<>();

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/downloadFile.do")) {
            return download(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
        }
        Element request = Xml.parse(new String(body, CHARSET));
        Element data = request.getChild("TransContent").getChild("ReqData");
        String transCode = request.getChild("TransHead").getChildTextTrim("TransCode");
        Element reply = new Element("Transaction");
        reply.addContent(request.getChild("TransHead").clone());
        Element content = Xml.add(reply, "TransContent", null);
        Element code = Xml.add(content, "ReturnCode", "0000");
        Element msg = Xml.add(content, "ReturnMsg", "交易成功");
        Element total = "b2e005023".equals(transCode) ? Xml.add(content, "TotalNum", "0") : null;
        String accNo = data.getChildTextTrim("ActNo");
        if (accNo != null && !folder.resolve(accNo).toFile().isDirectory()) {
            code.setText("E1001");
            msg.setText("账号" + accNo + "不存在或未开通银企直连");
        } else if ("b2e005023".equals(transCode)) {
            List<Path> files = suffixed(folder.files(accNo, data.getChildTextTrim("BeginDate")), ".pdf");
            if ("0".equals(data.getChildTextTrim("OperationType"))) {
                total.setText(String.valueOf(files.size()));
                Element list = Xml.add(content, "BatchRespList", null);
                int begin = Integer.parseInt(data.getChildTextTrim("BeginNum")) - 1;
                int count = Integer.parseInt(data.getChildTextTrim("QueryNum"));
                for (int i = begin; i < files.size() && i < begin + count; i++) {
                    String[] serialAndAmount = ReceiptFolder.serialAndAmount(files.get(i));
                    Element row = Xml.add(list, "RespData", null);
                    Xml.add(row, "BillNumber", ReceiptFolder.base(files.get(i)));
                    Xml.add(row, "WriteDate", data.getChildTextTrim("BeginDate"));
                    Xml.add(row, "Amount", serialAndAmount[1]);
                    Xml.add(row, "FlowNumber", serialAndAmount[0]);
                }
            } else {
                Element row = Xml.add(content, "RespData", null);
                for (Path file : files) {
                    if (ReceiptFolder.base(file).equals(data.getChildTextTrim("BillNumber"))) {
                        Xml.add(row, "fileName", file.getFileName().toString());
                    }
                }
            }
        } else if ("b2e004032".equals(transCode) || "b2e004036".equals(transCode)) {
            boolean receipts = "b2e004032".equals(transCode);
            bookings.put(data.getChildTextTrim("ClientPatchID"), new String[]{accNo,
                    receipts ? data.getChildTextTrim("BeginDate") : data.getChildTextTrim("Period"), receipts ? ".ofd" : ""});
            Xml.add(Xml.add(content, "RespData", null), "Flag", "0");
        } else if ("b2e004034".equals(transCode) || "b2e004037".equals(transCode)) {
            String batch = data.getChildTextTrim("ClientPchID");
            String[] booking = bookings.get(batch);
            if (booking == null) {
                Xml.add(content, "Status", "1");
                code.setText("E1002");
                msg.setText("预约批次" + batch + "不存在");
            } else if (booked(booking).isEmpty()) {
                Xml.add(content, "Status", "3");
            } else {
                Xml.add(content, "Status", "0");
                Element row = Xml.add(Xml.add(content, "BatchRespList", null), "RespData", null);
                Xml.add(row, "FileName", batch + ".zip");
                Xml.add(row, "FilePath", "/ofd/" + booking[1]);
            }
        } else {
            code.setText("E9999");
            msg.setText("不支持的交易" + transCode);
        }
        return Xml.toString(reply, CHARSET, true).getBytes(CHARSET);
    }

    /** CsiiProxy fetches the file from the bank into its download folder of today. */
    private byte[] download(JSONObject request) throws Exception {
        String name = request.getString("fileName");
        Path drop = folder.resolve(settings.getProperty("front.ceb.download", "ceb-download")).resolve(LocalDate.now().toString());
        Files.createDirectories(drop);
        JSONObject reply = new JSONObject();
        reply.put("ReturnCode", "0000");
        if ("b2e005023".equals(request.getString("transcode"))) {
            // Instead of fetching the file from the bank, the receipt is looked up in the local
            // folder and copied into the download folder.
            Path found = folder.dayFile(name);
            if (found == null) {
                reply.put("ReturnCode", "E1003");
            } else {
                Files.copy(found, drop.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
        } else {
            String[] booking = bookings.get(name.replace(".zip", ""));
            if (booking == null) {
                reply.put("ReturnCode", "E1003");
            } else {
                Files.write(drop.resolve(name), ReceiptFolder.zip(booked(booking)));
            }
        }
        return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private List<Path> booked(String[] booking) {
        return suffixed(folder.files(booking[0], booking[1]), booking[2]);
    }

    private static List<Path> suffixed(List<Path> files, String suffix) {
        return files.stream().filter(p -> p.getFileName().toString().toLowerCase().endsWith(suffix)).collect(Collectors.toList());
    }
}
