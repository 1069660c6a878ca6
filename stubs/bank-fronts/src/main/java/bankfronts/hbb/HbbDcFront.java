package bankfronts.hbb;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

import org.jdom2.Element;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for HBB's eb2e gateway (河北银行直连版): HTTP POST of UTF-8 XML {@code <Message><Head/><Body/></Message>} to
 * {@code /eb2e/eb2e-acmgmt.<transaction>.do}. ReceiptQry lists reqNumber receipts of an account and day from startNumber
 * (from 0; Jnlno and amount = the file name's parts before and after its first "_", hisJnlNo = day + 4-digit position
 * from 1); ReceiptApply makes the day's zip {@code <day>_<acNo>.zip} (folder {@code <day>_<acNo>/} holding
 * {@code <acNo><hisJnlNo>.pdf}) in the folder front.hbb.download below the root, where SFTP or the front proxy takes
 * it. An account without a folder is refused.
 */
public class HbbDcFront extends HttpFront {

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        Element request = Xml.parse(new String(body, StandardCharsets.UTF_8));
        Element reply = new Element("Message");
        Element head = Xml.add(reply, "Head", null);
        Xml.add(head, "_TransactionId", request.getChild("Head").getChildTextTrim("_TransactionId"));
        Element code = Xml.add(head, "IBSReturnCode", "00000000");
        Element msg = Xml.add(head, "IBSReturnMsg", "交易成功");
        Element replyBody = Xml.add(reply, "Body", null);
        Element data = request.getChild("Body");
        String accNo = data.getChildTextTrim("acNo");
        String day = uri.contains("ReceiptApply") ? data.getChildTextTrim("transDate") : data.getChildTextTrim("startDate");
        List<Path> files = folder.files(accNo, day);
        if (!folder.resolve(accNo).toFile().isDirectory()) {
            code.setText("ebank.account.notexist");
            msg.setText("账号" + accNo + "不存在");
        } else if (uri.contains("eb2e-acmgmt.ReceiptQry.do")) {
            int start = Integer.parseInt(data.getChildTextTrim("startNumber"));
            int count = Integer.parseInt(data.getChildTextTrim("reqNumber"));
            for (int i = start; i < files.size() && i < start + count; i++) {
                String[] serialAndAmount = ReceiptFolder.serialAndAmount(files.get(i));
                Element row = Xml.add(replyBody, "list", null);
                Xml.add(row, "acNo", accNo);
                Xml.add(row, "transDate", day);
                Xml.add(row, "Jnlno", serialAndAmount[0]);
                Xml.add(row, "amount", serialAndAmount[1]);
                Xml.add(row, "hisJnlNo", day + String.format("%04d", i + 1));
            }
        } else if (uri.contains("eb2e-acmgmt.ReceiptApply.do")) {
            Path zip = Files.createDirectories(folder.resolve(settings.getProperty("front.hbb.download", "hbb-download")))
                    .resolve(day + "_" + accNo + ".zip");
            if (Files.exists(zip)) {
                code.setText("validation.apply.has.done.or.doing");
                msg.setText("回单申请已提交或正在处理");
            } else {
                List<String> entries = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    entries.add(day + "_" + accNo + "/" + accNo + day + String.format("%04d", i + 1) + ".pdf");
                }
                Files.write(zip, ReceiptFolder.zip(files, entries));
            }
        } else {
            code.setText("ebank.transaction.unsupported");
            msg.setText("不支持的交易" + uri);
        }
        return Xml.toString(reply, "UTF-8", true).getBytes(StandardCharsets.UTF_8);
    }
}
