package bankfronts.ccb;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.jdom2.Element;

import bankfronts.ReceiptFolder;
import bankfronts.TcpFront;
import bankfronts.Xml;

/**
 * Stand-in for the CCB 外联 front machine (建设银行外联版): raw {@code <TX>} XML over TCP in GB18030, no framing.
 * NWHD01 pages the receipts of an account and day (INNER_NO = yyyyMMdd + 4-digit position, LOG_NO = file name
 * without extension); NWHD02 gives the FILE_NAME of an INNER_NO; 6W0111 stages the file SOURCE from the bank into the
 * front machine's folder FILEPATH (below the root), where the front proxy or SFTP takes it. An account without a
 * folder is refused.
 */
public class CcbDcFront extends TcpFront {
    private static final String CHARSET = "GB18030";

    @Override
    protected void handle(InputStream in, OutputStream out) throws Exception {
        Element request = Xml.parse(readUntil(in, "</TX>", CHARSET));
        Element info = request.getChild("TX_INFO");
        String txCode = request.getChildTextTrim("TX_CODE");
        Element reply = new Element("TX");
        Xml.add(reply, "REQUEST_SN", request.getChildTextTrim("REQUEST_SN"));
        Xml.add(reply, "CUST_ID", request.getChildTextTrim("CUST_ID"));
        Xml.add(reply, "TX_CODE", txCode);
        Element code = Xml.add(reply, "RETURN_CODE", "000000");
        Element msg = Xml.add(reply, "RETURN_MSG", "交易成功");
        Xml.add(reply, "LANGUAGE", "CN");
        Element replyInfo = Xml.add(reply, "TX_INFO", null);
        String accNo = info.getChildTextTrim("ACC_NO");
        if (accNo != null && !folder.resolve(accNo).toFile().isDirectory()) {
            code.setText("0130Z0100001");
            msg.setText("账号" + accNo + "不存在或未签约");
        } else if ("NWHD01".equals(txCode)) {
            List<Path> files = folder.files(accNo, info.getChildTextTrim("STARTDATE"));
            int page = Integer.parseInt(info.getChildTextTrim("PAGE"));
            int size = Integer.parseInt(info.getChildTextTrim("TOTAL_RECORD"));
            Xml.add(replyInfo, "PAGE", String.valueOf(page));
            Xml.add(replyInfo, "TOTAL_PAGE", String.valueOf((files.size() + size - 1) / size));
            for (int i = (page - 1) * size; i < files.size() && i < page * size; i++) {
                Element row = Xml.add(replyInfo, "DETAILLIST", null);
                Xml.add(row, "INNER_NO", info.getChildTextTrim("STARTDATE") + String.format("%04d", i + 1));
                Xml.add(row, "TRAN_DATE", info.getChildTextTrim("STARTDATE"));
                Xml.add(row, "LOG_NO", ReceiptFolder.base(files.get(i)));
                // In this stub the amount is always empty, unlike a bank's list of receipts.
                Xml.add(row, "TX_AMT", "");
            }
        } else if ("NWHD02".equals(txCode)) {
            String innerNo = info.getChildTextTrim("DOWNLOAD_NOS");
            List<Path> files = folder.files(accNo, innerNo.substring(0, 8));
            int index = Integer.parseInt(innerNo.substring(8)) - 1;
            Xml.add(replyInfo, "FILE_SUCCESS", index < files.size() ? "0" : "1");
            Xml.add(replyInfo, "FILE_NAME", index < files.size() ? files.get(index).getFileName().toString() : "");
        } else if ("6W0111".equals(txCode)) {
            String source = info.getChildTextTrim("SOURCE");
            Path found = folder.dayFile(source);
            if (found == null) {
                code.setText("0130Z0100002");
                msg.setText("文件" + source + "不存在");
            } else {
                Path staged = Files.createDirectories(folder.resolve(info.getChildTextTrim("FILEPATH")));
                Files.copy(found, staged.resolve(source), StandardCopyOption.REPLACE_EXISTING);
            }
        } else {
            code.setText("0130Z0100999");
            msg.setText("不支持的交易" + txCode);
        }
        out.write(Xml.toString(reply, CHARSET, true).getBytes(CHARSET));
    }
}
