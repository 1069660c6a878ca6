package bankfronts.srb;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jdom2.Element;

import com.sun.net.httpserver.HttpExchange;

import bankfronts.HttpFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for the SRB (上饶银行) cash-management front machine: HTTP, GBK, each message "00" and
 * {@code <ap><head/><body/></ap>}. 200110 gives an account's transactions of a day as {@code |}-separated records
 * after a row of field names, one per receipt file named hostSerialNo_oppAccNo_amount_crdrFlag.pdf; 200218 gives the
 * ReportFileName of a receipt by its host serial number. An account without a folder is refused.
 */
public class SrbFront extends HttpFront {
    private static final Charset GBK = Charset.forName("GBK");
    /** The fields of a 200110 record; the front machine fills account, date, serial number, opposite account, flag, amount. */
    private static final List<String> FIELDS = Collections.unmodifiableList(Arrays.asList("acno", "cur_code", "tr_acdt",
            "tr_time", "tr_code", "host_serial_no", "cert_no", "opp_name", "opp_acno", "opp_bank", "abstract", "purpose",
            "balance", "fee", "trans_type", "channel", "teller", "voucher_type", "voucher_no", "summary", "remark",
            "reserved1", "reserved2", "crdr_flag", "amt"));

    @Override
    protected byte[] answer(String uri, byte[] body, HttpExchange exchange) throws Exception {
        String message = new String(body, GBK);
        Element request = Xml.parse(message.substring(message.indexOf('<')));
        String trCode = request.getChild("head").getChildTextTrim("tr_code");
        Element requestBody = request.getChild("body");
        String accNo = requestBody.getChildTextTrim("acno");
        Element reply = new Element("ap");
        Element head = Xml.add(reply, "head", null);
        Xml.add(head, "tr_code", trCode);
        Element replyBody = new Element("body");
        String[] result = {"0", "0000", "交易成功"};
        if (accNo == null || accNo.isEmpty()) {
            result = new String[]{"1", "E100", "账号不能为空"};
        } else if (!folder.resolve(accNo).toFile().isDirectory()) {
            result = new String[]{"1", "E101", "账号" + accNo + "不存在"};
        } else if ("200110".equals(trCode)) {
            String date = requestBody.getChildTextTrim("start_date");
            List<String> records = new ArrayList<>(FIELDS);
            List<Path> files = folder.files(accNo, date);
            for (Path file : files) {
                String[] parts = ReceiptFolder.base(file).split("_");
                String[] record = new String[FIELDS.size()];
                Arrays.fill(record, "");
                record[0] = accNo;
                record[2] = date;
                record[FIELDS.indexOf("host_serial_no")] = parts[0];
                record[FIELDS.indexOf("opp_acno")] = parts[1];
                record[FIELDS.indexOf("amt")] = parts[2];
                record[FIELDS.indexOf("crdr_flag")] = parts[3];
                records.addAll(Arrays.asList(record));
            }
            Xml.add(replyBody, "record_num", String.valueOf(files.size()));
            Xml.add(replyBody, "field_num", String.valueOf(FIELDS.size()));
            Xml.add(replyBody, "serial_record", String.join("|", records) + "|");
        } else if ("200218".equals(trCode)) {
            String serialNo = requestBody.getChildTextTrim("host_serial_no");
            Path found = null;
            for (Path file : folder.files(accNo, requestBody.getChildTextTrim("tr_acdt"))) {
                if (ReceiptFolder.base(file).split("_")[0].equals(serialNo)) {
                    found = file;
                }
            }
            if (found == null) {
                result = new String[]{"1", "E102", "流水号" + serialNo + "的回单不存在"};
            } else {
                Xml.add(replyBody, "ReportFileName", found.getFileName().toString());
            }
        } else {
            result = new String[]{"1", "E999", "不支持的交易" + trCode};
        }
        Xml.add(head, "succ_flag", result[0]);
        Xml.add(head, "ret_code", result[1]);
        Xml.add(head, "ret_info", result[2]);
        Xml.add(head, "file_flag", "0");
        reply.addContent(replyBody);
        return ("00" + Xml.toString(reply, "GBK", false)).getBytes(GBK);
    }
}
