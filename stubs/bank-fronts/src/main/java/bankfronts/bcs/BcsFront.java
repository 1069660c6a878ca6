package bankfronts.bcs;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;

import org.jdom2.Element;

import bankfronts.ReceiptFolder;
import bankfronts.TcpFront;
import bankfronts.Xml;

/**
 * Stand-in for the BCS (长沙银行) cash-management front machine: TCP, GBK, each message is a 10-digit length,
 * "00" and {@code <ap><head/><body/></ap>}. 0000304T012A0044 pages the receipts (innerNo = file name) of an
 * account and day; 0000304T012D0009 gives lsh and file_name of one receipt. An account without a folder is refused.
 */
public class BcsFront extends TcpFront {
    private static final String CHARSET = "GBK";

    @Override
    protected void handle(InputStream in, OutputStream out) throws Exception {
        int length = Integer.parseInt(new String(readN(in, 10), CHARSET).trim());
        String message = new String(readN(in, length), CHARSET);
        Element request = Xml.parse(message.substring(message.indexOf('<')));
        Element head = request.getChild("head");
        Element body = request.getChild("body");
        String trCode = head.getChildTextTrim("tr_code");
        Element reply = new Element("ap");
        Element replyHead = Xml.add(reply, "head", null);
        Xml.add(replyHead, "tr_code", trCode);
        Element replyBody = Xml.add(reply, "body", null);
        String succ = "0";
        String code = "0000";
        String info = "交易成功";
        if ("0000304T012A0044".equals(trCode)) {
            String accNo = body.getChildTextTrim("rAcctNno");
            if (!folder.resolve(accNo).toFile().isDirectory()) {
                succ = "1";
                code = "E101";
                info = "账号" + accNo + "不存在";
            } else {
                // Only rStartDate is read, so a request for a span of days gets just its first
                // day's receipts, unlike a bank query over the span.
                List<Path> files = folder.files(accNo, body.getChildTextTrim("rStartDate"));
                int page = Integer.parseInt(body.getChildTextTrim("pageNumber"));
                int size = Integer.parseInt(body.getChildTextTrim("pageSize"));
                Element array = Xml.add(replyBody, "array", null);
                for (int i = (page - 1) * size; i < files.size() && i < page * size; i++) {
                    Xml.add(Xml.add(array, "dto", null), "innerNo", files.get(i).getFileName().toString());
                }
            }
        } else if ("0000304T012D0009".equals(trCode)) {
            Element infoList = body.getChild("infoList");
            String innerNo = infoList.getChildTextTrim("innerNo");
            String date = infoList.getChildTextTrim("sj").split("-")[0];
            Path file = null;
            for (Path p : folder.search("", innerNo)) {
                if (p.getFileName().toString().equals(innerNo) && p.getParent().getFileName().toString().equals(date)) {
                    file = p;
                }
            }
            Element array = Xml.add(replyBody, "array", null);
            if (file != null) {
                String name = file.getFileName().toString();
                Xml.add(Xml.add(array, "dto", null), "lsh", ReceiptFolder.base(file));
                Xml.add(replyBody, "file_name", name);
            }
        } else {
            succ = "1";
            code = "E999";
            info = "不支持的交易" + trCode;
        }
        Xml.add(replyHead, "succ_flag", succ);
        Xml.add(replyHead, "ret_code", code);
        Xml.add(replyHead, "ret_info", info);
        String xml = Xml.toString(reply, CHARSET, false);
        out.write((String.format("%010d", xml.getBytes(CHARSET).length + 2) + "00" + xml).getBytes(CHARSET));
    }
}
