package bankfronts.pab;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.jdom2.Element;

import bankfronts.ReceiptFolder;
import bankfronts.TcpFront;
import bankfronts.Xml;

/**
 * Stand-in for the PAB (平安银行) direct-connect front machine: a raw socket, a 222-byte fixed-width GBK header
 * (XML length at 30, transaction code at 40, return code at 87, return text at 93) and then the XML; the answer
 * ends with the connection. Its receipt files are named {@code <account>_<date>_<host trace>_<C|D>_<abstract>.pdf}.
 * ELC002 names the zip of an account's day; 4013 pages the details of an account's day; ELC008 names the receipt
 * of one host trace of today; FILE03 puts the named zip or receipt into the outbox folder {@code pab}, where
 * SFTP or the front proxy finds it. An account without a folder is refused.
 */
public class PabFront extends TcpFront {
    private static final String CHARSET = "GBK";
    /** The bank's text for "no records" (IS_SATISFIED_RECORD of receipt_i18n.properties). */
    private static final String NO_RECORD = "没有满足条件的记录";

    @Override
    protected void handle(InputStream in, OutputStream out) throws Exception {
        byte[] header = readN(in, 222);
        String head = new String(header, CHARSET);
        String code = head.substring(40, 46).trim();
        Element request = Xml.parse(new String(readN(in, Integer.parseInt(head.substring(30, 40))), CHARSET));
        String accNo = request.getChildTextTrim("4013".equals(code) ? "AcctNo" : "Account");
        Element reply = new Element("Result");
        String[] status = {"000000", "交易成功"};
        if (accNo != null && !folder.resolve(accNo).toFile().isDirectory()) {
            status = new String[]{"EBLN01", "账号" + accNo + "不存在"};
            reply = null;
        } else if ("ELC002".equals(code)) {
            String date = request.getChildTextTrim("QueryDate");
            if (folder.files(accNo, date).isEmpty()) {
                Xml.add(reply, "ReturnMsg", NO_RECORD);
            } else {
                for (String field : new String[]{"FileName", "FilePath", "RandomPwd", "SignData", "HashData"}) {
                    Xml.add(reply, field, "FileName".equals(field) ? accNo + "_" + date + ".zip" : "");
                }
            }
        } else if ("4013".equals(code)) {
            List<Path> files = folder.files(accNo, request.getChildTextTrim("BeginDate"));
            int size = Integer.parseInt(request.getChildTextTrim("PageSize"));
            int from = (Integer.parseInt(request.getChildTextTrim("PageNo")) - 1) * size;
            Xml.add(reply, "EndFlag", from + size < files.size() ? "N" : "Y");
            for (int i = from; i < files.size() && i < from + size; i++) {
                String[] parts = ReceiptFolder.base(files.get(i)).split("_");
                Element row = Xml.add(reply, "list", null);
                Xml.add(row, "TranChannel", "");
                Xml.add(row, "HostTrace", parts[2]);
                Xml.add(row, "TranAmount", "");
                Xml.add(row, "DcFlag", parts[3]);
                Xml.add(row, "AbstractStr", parts.length > 4 ? parts[4] : "");
            }
        } else if ("ELC008".equals(code)) {
            List<Path> files = folder.files(accNo, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
            String trace = request.getChildTextTrim("SeqNO");
            Path file = files.stream().filter(p -> ReceiptFolder.base(p).split("_")[2].equals(trace)).findFirst().orElse(null);
            if (file == null) {
                status = new String[]{"ELC801", "流水" + trace + "无回单"};
                reply = null;
            } else {
                Xml.add(reply, "FileName", file.getFileName().toString());
                Xml.add(reply, "RandomPwd", "");
                Xml.add(reply, "Stt", String.valueOf(files.size()));
                Xml.add(reply, "ReturnBeginNo", "1");
                Xml.add(reply, "ReturnCount", "1");
            }
        } else if ("FILE03".equals(code) && store(request.getChildTextTrim("FileName"))) {
            Xml.add(reply, "FileName", request.getChildTextTrim("FileName"));
        } else {
            status = "FILE03".equals(code) ? new String[]{"FILE31", "文件不存在"} : new String[]{"EBLN99", "不支持的交易" + code};
            reply = null;
        }
        byte[] xml = reply == null ? new byte[0] : Xml.toString(reply, CHARSET, false).getBytes(CHARSET);
        System.arraycopy(String.format("%010d", xml.length).getBytes(CHARSET), 0, header, 30, 10);
        System.arraycopy(pad(status[0], 6), 0, header, 87, 6);
        System.arraycopy(pad(status[1], 100), 0, header, 93, 100);
        header[193] = '0';
        out.write(header);
        out.write(xml);
    }

    /** Puts the named zip (of an account's day) or receipt into the outbox; false if there is no such file. */
    private boolean store(String name) throws Exception {
        Path outbox = Files.createDirectories(folder.resolve("pab"));
        if (name.endsWith(".zip")) {
            String[] parts = name.substring(0, name.length() - 4).split("_");
            List<Path> files = parts.length == 2 ? folder.files(parts[0], parts[1]) : Arrays.asList();
            if (!files.isEmpty()) {
                Files.write(outbox.resolve(name), ReceiptFolder.zip(files));
            }
            return !files.isEmpty();
        }
        Path file = folder.find(name.split("_")[0], name);
        if (file != null) {
            Files.copy(file, outbox.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        return file != null;
    }

    private static byte[] pad(String text, int length) throws Exception {
        byte[] bytes = Arrays.copyOf(text.getBytes(CHARSET), length);
        for (int i = text.getBytes(CHARSET).length; i < length; i++) {
            bytes[i] = ' ';
        }
        return bytes;
    }
}
