package bankfronts.ccbccip;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom2.Element;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;
import bankfronts.Xml;

/**
 * Stand-in for the Kingdee CCB front machine of CCB_CCIP (建行企业现金管理): HTTP, UTF-8. On the exchange port it takes
 * the CCB {@code <Transaction>} XML and answers {@code <frontProxyResponse><header><returnCode/><returnMsg/></header>
 * <body><bankMsg>base64(CCB answer)</bankMsg></body>}; on the frontProxy_Port (the same class) it takes
 * {@code <frontProxyRequst>} and answers the file in bankMsg as base64 of its upper-case hex. Receipts are the PDFs
 * of an account and day: P1CCMS001 (old API) and P1CCMW001 (new API) page their index (INNER_NO / VchID = file name
 * without .pdf, LOG_NO / Cmpt_TrcNo = date + number, amount = bytes / 100); P1CCMS006, P1CCMS008 and P1CCMW006 give
 * the file name (accNo/date/file) of each receipt asked for. An account without a folder is refused.
 */
public class CcbCcipFront extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        Element request = Xml.parse(new String(body, StandardCharsets.UTF_8));
        if ("frontProxyRequst".equals(request.getName())) {
            Path file = folder.resolve(request.getChild("body").getChildText("fileName"));
            if (!file.startsWith(folder.root()) || !Files.isRegularFile(file)) {
                return envelope("E001", "文件不存在", "");
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : Files.readAllBytes(file)) {
                hex.append(String.format("%02X", b));
            }
            return envelope("0000", "", Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8)));
        }
        Element header = request.getChild("Transaction_Header");
        Element req = request.getChild("Transaction_Body").getChild("request");
        String code = header.getChildText("SYS_TX_CODE");
        boolean newApi = code.startsWith("P1CCMW");
        String accNo = req.getChildText(newApi ? "Cst_AccNo" : "ACCT_NO");
        Element reply = new Element("Transaction");
        Element replyHeader = Xml.add(reply, "Transaction_Header", null);
        Xml.add(replyHeader, "SYS_TX_CODE", code);
        Element response = Xml.add(Xml.add(reply, "Transaction_Body", null), "response", null);
        String error = null;
        if (!folder.resolve(accNo).toFile().isDirectory()) {
            error = "账号" + accNo + "不存在";
        } else if ("P1CCMS001".equals(code) || "P1CCMW001".equals(code)) {
            String date = req.getChildText(newApi ? "StDt" : "BEGIN_DATE");
            List<Path> files = pdfs(accNo, date);
            int page = Integer.parseInt(newApi ? header.getChildText("PAGE_JUMP") : req.getChildText("PAGE_NO"));
            int size = Integer.parseInt(newApi ? header.getChildText("REC_IN_PAGE") : req.getChildText("INQUIRE_NUM"));
            Xml.add(response, newApi ? "TOTAL_PAGE" : "TOT_PAGE_NUM", String.valueOf((files.size() + size - 1) / size));
            for (int i = (page - 1) * size; i < files.size() && i < page * size; i++) {
                String name = files.get(i).getFileName().toString();
                String amount = String.format("%.2f", Files.size(files.get(i)) / 100.0);
                Element record = Xml.add(response, newApi ? "Qry_GRP" : "Record", null);
                Xml.add(record, newApi ? "VchID" : "INNER_NO", name.substring(0, name.length() - ".pdf".length()));
                Xml.add(record, newApi ? "Txn_Dt" : "TRAN_DATE", date);
                Xml.add(record, newApi ? "Cmpt_TrcNo" : "LOG_NO", date + String.format("%06d", i + 1));
                // Every receipt is reported as a credit (code 2) with an empty counterparty
                // account, so debits of a real account never appear.
                Xml.add(record, newApi ? "DbtCrDrcCd" : "CR_COD", "2");
                Xml.add(record, newApi ? "TxnAmt" : "TX_AMT", amount);
                Xml.add(record, "OP_ACCT_NO", "");
                if (newApi) {
                    Xml.add(record, "Acc_Dtl_SN", String.valueOf(i + 1));
                }
            }
        } else if (code.matches("P1CCMS006|P1CCMS008|P1CCMW006")) {
            List<String> numbers = newApi ? req.getChildren("VchId_Grp").stream().map(g -> g.getChildText("VchID")).collect(Collectors.toList())
                    : java.util.Arrays.asList(req.getChildText("DOWNLOAD_NOS").split(","));
            Element pack = Xml.add(response, "FILE_LIST_PACK", null);
            Xml.add(pack, "FILE_NUM", String.valueOf(numbers.size()));
            for (String number : numbers) {
                Path file = folder.find(accNo, number + ".pdf");
                if (file == null) {
                    error = "回单" + number + "不存在";
                    break;
                }
                Element info = Xml.add(pack, "FILE_INFO", null);
                Xml.add(info, "FILE_NAME", folder.root().relativize(file).toString().replace('\\', '/'));
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))) {
                    md5.append(String.format("%02x", b));
                }
                Xml.add(info, "Msg_Smy", md5.toString());
            }
        } else {
            error = "不支持的交易" + code;
        }
        Xml.add(replyHeader, "SYS_TX_STATUS", error == null ? "00" : "01");
        Xml.add(replyHeader, "SYS_RESP_CODE", error == null ? "000000000000" : "YBLA00000001");
        Xml.add(replyHeader, "SYS_RESP_DESC", error == null ? "交易成功" : error);
        Xml.add(Xml.add(replyHeader, "tran_response", null), "status", error == null ? "COMPLETE" : "FAIL");
        return envelope("0000", "", Base64.getEncoder().encodeToString(Xml.toString(reply, "UTF-8", true).getBytes(StandardCharsets.UTF_8)));
    }

    private List<Path> pdfs(String accNo, String date) {
        return folder.files(accNo, date).stream().filter(p -> p.toString().endsWith(".pdf")).collect(Collectors.toList());
    }

    private static byte[] envelope(String code, String message, String bankMsg) throws Exception {
        Element root = new Element("frontProxyResponse");
        Element header = Xml.add(root, "header", null);
        Xml.add(header, "returnCode", code);
        Xml.add(header, "returnMsg", message);
        Xml.add(Xml.add(root, "body", null), "bankMsg", bankMsg);
        return Xml.toString(root, "UTF-8", true).getBytes(StandardCharsets.UTF_8);
    }
}
