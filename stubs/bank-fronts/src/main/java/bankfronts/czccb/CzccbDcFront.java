package bankfronts.czccb;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.jdom2.Element;

import bankfronts.ReceiptFolder;
import bankfronts.TcpFront;
import bankfronts.Xml;

/**
 * Stand-in for the CZCCB (沧州银行) direct-connect front: a raw socket. The request is a 5-digit length (in characters),
 * the head {@code CBE030108|customerId|userId|030108|timestamp|seq|LN|E43|certNo|#}, the XML
 * {@code <BankData><opReq><ReqParam>} and the {@code <sign>} of the sign server over head and XML (UTF-8). The reply is
 * GBK XML, {@code <BankData><opRep>} with retCode and retMsg, and the receipts of the account and day under
 * {@code opResult/list}: each {@code row} has reference and trsAmount (the file name's parts before and after its first
 * "_") and the file as pdfStrBase64. A bad length or signature, or an account without a folder, is refused in opRep.
 */
public class CzccbDcFront extends TcpFront {

    @Override
    protected void handle(InputStream in, OutputStream out) throws Exception {
        String message = readUntil(in, "</sign>", "UTF-8");
        String body = message.substring(5);
        String signed = body.substring(0, body.indexOf("<sign>"));
        String sign = body.substring(body.indexOf("<sign>") + 6, body.indexOf("</sign>"));
        Element param = Xml.parse(signed.substring(signed.indexOf('#') + 1)).getChild("opReq").getChild("ReqParam");
        String accNo = param.getChildTextTrim("accountNo");
        Element reply = new Element("BankData");
        Element opRep = Xml.add(reply, "opRep", null);
        if (Integer.parseInt(message.substring(0, 5)) != body.length() || !CzccbSignFront.sign(signed).equals(sign)) {
            Xml.add(opRep, "retCode", "E43002");
            Xml.add(opRep, "retMsg", "报文长度或签名验证失败");
        } else if (!folder.resolve(accNo).toFile().isDirectory()) {
            Xml.add(opRep, "retCode", "E43001");
            Xml.add(opRep, "retMsg", "账号" + accNo + "不存在");
        } else {
            Xml.add(opRep, "retCode", "000000");
            Xml.add(opRep, "retMsg", "交易成功");
            Element list = Xml.add(Xml.add(opRep, "opResult", null), "list", null);
            List<Path> files = folder.files(accNo, param.getChildTextTrim("beginDate"));
            for (Path file : files) {
                String[] serialAndAmount = ReceiptFolder.serialAndAmount(file);
                Element row = Xml.add(list, "row", null);
                Xml.add(row, "reference", serialAndAmount[0]);
                Xml.add(row, "trsAmount", serialAndAmount[1]);
                Xml.add(row, "pdfStrBase64", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
            }
        }
        out.write(Xml.toString(reply, "GBK", false).getBytes("GBK"));
    }
}
