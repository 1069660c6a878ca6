package bankfronts.jsb;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom2.Element;

import bankfronts.ApFront;
import bankfronts.ReceiptFolder;
import bankfronts.Xml;

/**
 * Stand-in for the JSB (江苏银行) cash-management front machine ("ap" over TCP). Its receipt files are named
 * {@code <serial>_<opposite account>_<amount>_<C|D>.pdf}. 0000301T038A9032 puts the zip of an account's day into
 * the outbox folder {@code jsb} (reached by SFTP or the front proxy) and gives its file_name; the entries are named
 * {@code <date><serial>_<n>_<account>_<date>.pdf}. 0000301T038A9025 pages the receipt list (extend1 = serial,
 * oppAcctNo, amt, loanSign 贷/借). An account without a folder is refused.
 */
public class JsbFront extends ApFront {

    @Override
    protected void answer(String trCode, Element body, Element replyBody) throws Exception {
        String accNo = body.getChildTextTrim("acctNo");
        if (!folder.resolve(accNo).toFile().isDirectory()) {
            throw new Refusal("E101", "账号" + accNo + "不存在");
        }
        if ("0000301T038A9032".equals(trCode)) {
            String date = body.getChildTextTrim("queryDate");
            List<Path> files = folder.files(accNo, date);
            if (files.isEmpty()) {
                throw new Refusal("E102", "当日无回单");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (int i = 0; i < files.size(); i++) {
                    String serial = files.get(i).getFileName().toString().split("_")[0];
                    zip.putNextEntry(new ZipEntry(date + serial + "_" + (i + 1) + "_" + accNo + "_" + date + ".pdf"));
                    zip.write(Files.readAllBytes(files.get(i)));
                    zip.closeEntry();
                }
            }
            String name = accNo + "_" + date + ".zip";
            Files.write(Files.createDirectories(folder.resolve("jsb")).resolve(name), bytes.toByteArray());
            Xml.add(replyBody, "file_name", name);
        } else if ("0000301T038A9025".equals(trCode)) {
            List<Path> files = folder.files(accNo, body.getChildTextTrim("beginDate"));
            int start = Integer.parseInt(body.getChildTextTrim("start"));
            int size = Integer.parseInt(body.getChildTextTrim("size"));
            Xml.add(replyBody, "total", String.valueOf(files.size()));
            Element array = Xml.add(replyBody, "array", null);
            for (int i = start - 1; i < files.size() && i < start - 1 + size; i++) {
                String[] parts = ReceiptFolder.base(files.get(i)).split("_");
                Element dto = Xml.add(array, "dto", null);
                Xml.add(dto, "extend1", parts[0]);
                Xml.add(dto, "oppAcctNo", parts[1]);
                Xml.add(dto, "amt", parts[2]);
                Xml.add(dto, "loanSign", "C".equals(parts[3]) ? "贷" : "借");
            }
        } else {
            throw new Refusal("E999", "不支持的交易" + trCode);
        }
    }
}
