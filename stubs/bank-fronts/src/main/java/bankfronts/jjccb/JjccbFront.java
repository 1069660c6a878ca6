package bankfronts.jjccb;

import java.nio.file.Path;
import java.util.List;

import org.jdom2.Element;

import bankfronts.ApFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for the JJCCB (九江银行) cash-management front machine ("ap" over TCP). Its receipt files are named
 * {@code <host serial>_<opposite account>_<amount>_<C|D>.pdf}. 200110 gives the day's details of an account as
 * "|"-separated records (a row of field names first; [5] host serial, [8] opposite account, [23] C/D, [24] amount);
 * 200218 gives the receipt file name (ReportFileName) of one host serial. An account without a folder is refused.
 */
public class JjccbFront extends ApFront {
    private static final int FIELDS = 25;

    @Override
    protected void answer(String trCode, Element body, Element replyBody) throws Exception {
        String accNo = body.getChildTextTrim("acno");
        if (!folder.resolve(accNo).toFile().isDirectory()) {
            throw new Refusal("E101", "账号" + accNo + "不存在");
        }
        if ("200110".equals(trCode)) {
            List<Path> files = folder.files(accNo, body.getChildTextTrim("start_date"));
            StringBuilder records = new StringBuilder();
            record(records, "acno", "cur_code", "tr_acdt", "host_serial_no", "opp_acno", "crdr_flag", "amt");
            for (Path file : files) {
                String[] parts = ReceiptFolder.base(file).split("_");
                record(records, accNo, body.getChildTextTrim("cur_code"), body.getChildTextTrim("start_date"), parts[0], parts[1], parts[3], parts[2]);
            }
            Xml.add(replyBody, "record_num", String.valueOf(files.size()));
            Xml.add(replyBody, "field_num", String.valueOf(FIELDS));
            Xml.add(replyBody, "serial_record", records.toString());
        } else if ("200218".equals(trCode)) {
            String serial = body.getChildTextTrim("host_serial_no");
            for (Path file : folder.files(accNo, body.getChildTextTrim("tr_acdt"))) {
                if (file.getFileName().toString().startsWith(serial + "_")) {
                    Xml.add(replyBody, "ReportFileName", file.getFileName().toString());
                    return;
                }
            }
            throw new Refusal("E201", "流水" + serial + "无回单");
        } else {
            throw new Refusal("E999", "不支持的交易" + trCode);
        }
    }

    /** One record of 25 fields: account 0, currency 1, date 2, host serial 5, opposite account 8, C/D 23, amount 24. */
    private static void record(StringBuilder records, String acno, String cur, String date, String serial, String opp, String cd, String amt) {
        String[] fields = new String[FIELDS];
        java.util.Arrays.fill(fields, "");
        fields[0] = acno;
        fields[1] = cur;
        fields[2] = date;
        fields[5] = serial;
        fields[8] = opp;
        fields[23] = cd;
        fields[24] = amt;
        records.append(String.join("|", fields)).append('|');
    }
}
