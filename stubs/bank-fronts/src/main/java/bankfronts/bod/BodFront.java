package bankfronts.bod;

import java.nio.file.Path;
import java.util.List;

import org.jdom2.Element;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for the BOD (东莞银行) cash-management proxy, HTTP /e2bproxy/service.action, GBK, body "00" +
 * {@code <ap><head/><body/></ap>}, and for the Kingdee front machine's file service (fetchFile, {@code <simulator>})
 * on the frontProxy_Port; the same class serves both ports. 200110 gives the receipts of an account and day as
 * '|'-separated records (a title row, then serial_no|acno|tr_acdt per receipt, serial_no = file name without its
 * extension); more than {@value #INLINE_RECORDS} come as a file that fetchFile returns. 200218 gives the file name
 * of one receipt. An account without a folder is refused.
 */
public class BodFront extends HttpFront {
    private static final String CHARSET = "GBK";
    private static final String TITLE = "serial_no|acno|tr_acdt";
    private static final int INLINE_RECORDS = 1;

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        String text = new String(body, CHARSET);
        Element request = Xml.parse(text.substring(text.indexOf('<')));
        if ("simulator".equals(request.getName())) {
            return fetchFile(request);
        }
        Element head = request.getChild("head");
        Element req = request.getChild("body");
        String trCode = head.getChildTextTrim("tr_code");
        Element reply = new Element("ap");
        Element replyHead = Xml.add(reply, "head", null);
        Xml.add(replyHead, "tr_code", trCode);
        Element replyBody = Xml.add(reply, "body", null);
        String accNo = req.getChildTextTrim("acno");
        String code = "0000";
        String info = "交易成功";
        String fileFlag = "0";
        if (!folder.resolve(accNo).toFile().isDirectory()) {
            code = "E101";
            info = "账号" + accNo + "不存在";
        } else if ("200110".equals(trCode)) {
            String date = req.getChildTextTrim("start_date");
            List<Path> files = folder.files(accNo, date);
            Xml.add(replyBody, "record_num", String.valueOf(files.isEmpty() ? 0 : files.size() + 1));
            Xml.add(replyBody, "field_num", "3");
            if (files.size() > INLINE_RECORDS) {
                fileFlag = "1";
                Xml.add(replyBody, "file_name", "DETAIL_" + accNo + "_" + date + ".txt");
            } else {
                Xml.add(replyBody, "serial_record", records(accNo, date));
            }
        } else if ("200218".equals(trCode)) {
            Path file = find(accNo, req.getChildTextTrim("tr_acdt"), req.getChildTextTrim("serial_no"));
            Xml.add(replyBody, "reportFileFlag", file == null ? "0" : "1");
            Xml.add(replyBody, "reportFileName", file == null ? "" : file.getFileName().toString());
        } else {
            code = "E999";
            info = "不支持的交易" + trCode;
        }
        Xml.add(replyHead, "file_flag", fileFlag);
        Xml.add(replyHead, "succ_flag", "0000".equals(code) ? "0" : "1");
        Xml.add(replyHead, "ret_code", code);
        Xml.add(replyHead, "ret_info", info);
        return ("00" + Xml.toString(reply, CHARSET, false)).getBytes(CHARSET);
    }

    /** The title row and one row per receipt of the account and day, all fields joined by '|'. */
    private String records(String accNo, String date) {
        StringBuilder records = new StringBuilder(TITLE);
        for (Path file : folder.files(accNo, date)) {
            records.append('|').append(ReceiptFolder.base(file)).append('|').append(accNo).append('|').append(date);
        }
        return records.toString();
    }

    private Path find(String accNo, String date, String serialNo) {
        for (Path file : folder.files(accNo, date)) {
            if (ReceiptFolder.base(file).equals(serialNo)) {
                return file;
            }
        }
        return null;
    }

    /** fetchFile: the detail file DETAIL_{accNo}_{date}.txt that 200110 named. */
    private byte[] fetchFile(Element request) throws Exception {
        String fileName = request.getChild("body").getChild("reqPara").getChildTextTrim("fileName");
        String[] parts = fileName.replace(".txt", "").split("_");
        boolean known = parts.length == 3 && "DETAIL".equals(parts[0]) && folder.resolve(parts[1]).toFile().isDirectory();
        Element reply = new Element("simulator");
        Element head = Xml.add(reply, "head", null);
        Xml.add(head, "rspcode", known ? "BIZ_SUCCESS" : "BIZ_FAIL");
        Xml.add(head, "rspMsg", known ? "成功" : "文件" + fileName + "不存在");
        Element rspPara = Xml.add(Xml.add(reply, "body", null), "rspPara", null);
        Element status = Xml.add(rspPara, "status", null);
        Xml.add(status, "code", known ? "BIZ_SUCCESS" : "BIZ_FAIL");
        Xml.add(rspPara, "fileContent", known ? records(parts[1], parts[2]) : "");
        return Xml.toString(reply, CHARSET, true).getBytes(CHARSET);
    }
}
