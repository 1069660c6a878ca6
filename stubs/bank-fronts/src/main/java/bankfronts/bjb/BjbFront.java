package bankfronts.bjb;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jdom2.Element;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for the BJB (北京银行) bank-enterprise servlets: HTTP form posts, GB18030 XML {@code <BCCBEBankData>}.
 * APISessionReqServlet takes {@code netType=3&reqData=<signed CebankUserLogonOp>} (signed by {@link BjbSignFront})
 * and answers {@code session|xml}; APIReqServlet?dse_sessionId= takes {@code opName=CebankQueryBillNumOp&reqData=xml}
 * and pages the bills of an account and day: each {@code <billNumber>.pdf} of the folder, kernelNum = date + its
 * number. Answering the list, it leaves the day's zip of the PDFs, {@code BJB_<date>.zip}, in the account's day folder,
 * where the front proxy or SFTP takes it. An account without a folder is refused.
 */
public class BjbFront extends HttpFront {
    private static final String CHARSET = "GB18030";
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        String form = new String(body, CHARSET);
        Element reply = new Element("BCCBEBankData");
        Element opRep = Xml.add(reply, "opRep", null);
        if (uri.contains("APISessionReqServlet")) {
            String sign = URLDecoder.decode(form.substring(form.indexOf("reqData=") + "reqData=".length()), "GBK");
            byte[] data = BjbSignFront.verify(sign);
            Element param = data == null ? null : Xml.parse(new String(data, CHARSET)).getChild("opReq").getChild("ReqParam");
            // Any non-empty userID and userPWD log in; no password is checked against an account,
            // as a bank's login would.
            if (param == null || param.getChildTextTrim("userID").isEmpty() || param.getChildTextTrim("userPWD").isEmpty()) {
                return result(opRep, reply, "EBLN0001", "签名无效或用户名密码错误", "|");
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            // Sessions live as long as the process and never time out, so EBLN1000 comes only for
            // an id this front never issued.
            sessions.add(session);
            return result(opRep, reply, "0", "", session + "|");
        }
        String session = uri.substring(uri.indexOf("dse_sessionId=") + "dse_sessionId=".length());
        if (!sessions.contains(session)) {
            return result(opRep, reply, "EBLN1000", "会话已超时，请重新登录", "");
        }
        Element opReq = Xml.parse(form.substring(form.indexOf("reqData=") + "reqData=".length())).getChild("opReq");
        Element param = opReq.getChild("ReqParam");
        String accNo = param.getChildTextTrim("accountNo");
        if (!"CebankQueryBillNumOp".equals(opReq.getChildTextTrim("opName"))) {
            return result(opRep, reply, "EBQY0002", "不支持的交易" + opReq.getChildTextTrim("opName"), "");
        }
        if (!folder.resolve(accNo).toFile().isDirectory()) {
            return result(opRep, reply, "EBQY0001", "账号" + accNo + "不存在", "");
        }
        String date = param.getChildTextTrim("beginDate");
        List<Path> bills = folder.files(accNo, date).stream().filter(p -> p.toString().endsWith(".pdf")).collect(Collectors.toList());
        if (!bills.isEmpty()) {
            Files.write(bills.get(0).resolveSibling("BJB_" + date + ".zip"), ReceiptFolder.zip(bills));
        }
        int begin = Integer.parseInt(param.getChildTextTrim("turnPageBeginPos"));
        int size = Integer.parseInt(param.getChildTextTrim("turnPageShowNum"));
        Xml.add(Xml.add(opRep, "opResult", null), "turnPageTotalNum", String.valueOf(bills.size()));
        Element resultSet = Xml.add(opRep, "opResultSet", null);
        for (int i = begin - 1; i < bills.size() && i < begin - 1 + size; i++) {
            String name = bills.get(i).getFileName().toString();
            Element bill = Xml.add(resultSet, "opResult", null);
            Xml.add(bill, "billNumber", name.substring(0, name.length() - ".pdf".length()));
            Xml.add(bill, "kernelNum", date + String.format("%06d", i + 1));
            // The amount is the file size in hundredths (12345 bytes gives 123.45) and each bill
            // is a credit, not a real transaction.
            Xml.add(bill, "amount", String.format("%.2f", Files.size(bills.get(i)) / 100.0));
            Xml.add(bill, "lendingDirection", "贷");
        }
        return result(opRep, reply, "0", "", "");
    }

    private static byte[] result(Element opRep, Element reply, String code, String message, String prefix) throws Exception {
        opRep.addContent(0, new Element("errMsg").setText(message));
        opRep.addContent(0, new Element("retCode").setText(code));
        return (prefix + Xml.toString(reply, CHARSET, true)).getBytes(CHARSET);
    }
}
