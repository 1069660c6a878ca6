package bankfronts.spdb;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jdom2.Element;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for SPDB's bisafe file service (浦发银行, HTTP POST to /fileTransfer/, GBK). A message is its total length
 * in 6 characters and {@code <packet><head/><body><signature/></body></packet>}; the signature (see
 * {@link SpdbSignFront}) carries the plain {@code <body>}, and so does the answer's. WJ01 answers the zip of an
 * account's receipts of a day, DY47 pages them (acceptNo = file name, named hostGyno_debitFlag_amount) and WJ12 gives
 * one by acceptNo; the file bytes follow the answer's packet. A packet without masterID, a bad signature or an
 * account without a folder is refused.
 */
public class SpdbFront extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        if (!uri.startsWith("/fileTransfer/")) {
            throw new IllegalArgumentException("no service at " + uri);
        }
        int length = Integer.parseInt(new String(body, 0, 6, SpdbSignFront.GBK).trim());
        Element packet = Xml.parse(new String(body, 6, length - 6, SpdbSignFront.GBK));
        Element head = packet.getChild("head");
        String transCode = head.getChildTextTrim("transCode");
        String plain = SpdbSignFront.verify(packet.getChild("body").getChildTextTrim("signature"));
        Element reply = new Element("body");
        byte[] file = new byte[0];
        Element request = plain == null ? null : Xml.parse(plain);
        String accNo = request == null ? null : request.getChildTextTrim("acctNo");
        if (request == null) {
            refuse(reply, transCode, "签名验证失败");
        } else if (head.getChildTextTrim("masterID") == null || head.getChildTextTrim("masterID").isEmpty()) {
            refuse(reply, transCode, "企业客户号masterID不能为空");
        } else if (!folder.resolve(accNo).toFile().isDirectory()) {
            refuse(reply, transCode, "账号" + accNo + "不存在");
        } else if ("WJ01".equals(transCode)) {
            String date = request.getChildTextTrim("fileDownloadPar").split("\\|")[1];
            List<Path> files = folder.files(accNo, date);
            if (files.isEmpty()) {
                refuse(reply, transCode, "账号" + accNo + "在" + date + "无回单文件");
            } else {
                file = ReceiptFolder.zip(files);
                Xml.add(reply, "fileStatus", "0");
                Xml.add(reply, "fileName", accNo + "_" + date + ".zip");
                Xml.add(reply, "fileLength", String.valueOf(file.length));
            }
        } else if ("DY47".equals(transCode)) {
            List<Path> files = folder.files(accNo, request.getChildTextTrim("beginDate"));
            int begin = Integer.parseInt(request.getChildTextTrim("beginNumber"));
            int count = Integer.parseInt(request.getChildTextTrim("queryNumber"));
            Xml.add(reply, "totalNumber", String.valueOf(files.size()));
            Element lists = Xml.add(reply, "lists", null);
            for (int i = begin - 1; i < files.size() && i < begin - 1 + count; i++) {
                String name = files.get(i).getFileName().toString();
                String[] parts = ReceiptFolder.base(files.get(i)).split("_");
                Element list = Xml.add(lists, "list", null);
                Xml.add(list, "result", "0");
                Xml.add(list, "resultMsg", "成功");
                Xml.add(list, "acceptNo", name);
                Xml.add(list, "backhostGyno", parts[0]);
                Xml.add(list, "debitFlag", parts[1]);
                Xml.add(list, "transAmount", parts[2]);
            }
        } else if ("WJ12".equals(transCode)) {
            Path found = folder.find(accNo, request.getChildTextTrim("fileDownloadPar"));
            if (found == null) {
                refuse(reply, transCode, "回单" + request.getChildTextTrim("fileDownloadPar") + "不存在");
            } else {
                file = Files.readAllBytes(found);
                Xml.add(reply, "fileLength", String.valueOf(file.length));
            }
        } else {
            refuse(reply, transCode, "不支持的交易" + transCode);
        }
        Element answer = new Element("packet");
        Element answerHead = Xml.add(answer, "head", null);
        Xml.add(answerHead, "transCode", transCode);
        Xml.add(answerHead, "signFlag", "1");
        Xml.add(answerHead, "packetID", head.getChildTextTrim("packetID"));
        Xml.add(answerHead, "timeStamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        Xml.add(Xml.add(answer, "body", null), "signature", SpdbSignFront.sign(Xml.toString(reply, "GBK", false)));
        byte[] message = Xml.toString(answer, "GBK", true).getBytes(SpdbSignFront.GBK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(String.format("%-6d", message.length + 6).getBytes(SpdbSignFront.GBK));
        out.write(message);
        out.write(file);
        return out.toByteArray();
    }

    /** A refusal: DY47 answers it as its list's result, the file services as a file status. */
    private static void refuse(Element reply, String transCode, String message) {
        if ("DY47".equals(transCode)) {
            Xml.add(reply, "totalNumber", "0");
            Element list = Xml.add(Xml.add(reply, "lists", null), "list", null);
            Xml.add(list, "result", "1");
            Xml.add(list, "resultMsg", message);
        } else {
            Xml.add(reply, "fileStatus", "1");
            Xml.add(reply, "resultMsg", message);
        }
    }
}
