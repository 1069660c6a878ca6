/*
 * Turns a receipt-query XML response into one map per receipt row, and writes a Base64 payload to
 * a file. receiptParser descends from the root through opRep, opResult and list, and copies each
 * row's pdfStrBase64, reference and trsAmount into a map. base64ToFile decodes a string such as
 * that pdfStrBase64 value into bytes at a given path and returns false on I/O failure.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class ResponseParser {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(ResponseParser.class);

    /**
     * 解析回单查询响应报文，取出每条回单的PDF内容、流水号和金额
     *
     * @param response 响应报文字符串
     */
    public static List<Map<String, String>> receiptParser(String response) {
        // Null or whitespace-only input is rejected before parsing, so the caller gets a
        // ReceiptException rather than an XML parsing error.
        if (response == null || response.trim().length() == 0) {
            throw new ReceiptException(ResManager.loadKDString("广州农信银行账户交易明细查询[YQ005]返回响应报文为空", "ResponseParser_0", "ebg-receipt-banks-czccb-dc", new Object[0]));
        }
        List<Map<String, String>> result = new ArrayList<>(16);
        Document document = JDomUtils.str2DocUTF8(response);
        Element BankData = document.getRootElement();
        Element opRep = JDomUtils.getUnNullChildElement(BankData, "opRep");

        Element opResult = JDomUtils.getUnNullChildElement(opRep, "opResult");
        Element list = JDomUtils.getUnNullChildElement(opResult, "list");
        // Only direct row children of list are read; a list with no rows yields an empty result.
        List<Element> rows = list.getChildren("row");

        rows.forEach(row -> {
            // Each row becomes a new map whose keys are the same element names the values were
            // read from.
            Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
            String pdfStrBase64 = JDomUtils.getUnNullChildText(row, "pdfStrBase64");
            String reference = JDomUtils.getUnNullChildText(row, "reference");
            String trsAmount = JDomUtils.getUnNullChildText(row, "trsAmount");
            map.put("pdfStrBase64", pdfStrBase64);
            map.put("reference", reference);
            map.put("trsAmount", trsAmount);
            result.add(map);
        });

        return result;
    }


    public static boolean base64ToFile(String fileContent, String filepath) {
        File file = null;
        FileOutputStream out = null;

        // 创建文件
        try {
            file = FileCommonUtils.getFileByPath(filepath);
            if (!file.exists()) {

                boolean isDelete = file.createNewFile();
                log.info("{}-删除是否成功：{}",file.getName(), isDelete);
            }

            // Malformed Base64 throws IllegalArgumentException, which the IOException handler
            // below does not catch, so it reaches the caller.
            byte[] bytes = Base64.getDecoder().decode(fileContent);

            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[1024];
            // Opening the stream truncates any existing file, so its content is replaced rather
            // than appended. Bytes are then copied in 1024-byte chunks; for example, 2500 bytes
            // are written as 1024, 1024, then 452.
            out = new FileOutputStream(file);
            int byteread = 0;
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
        } catch (IOException ioe) {
            log.error(ioe.getMessage());

            return false;
        } finally {
            // Closing runs on both success and failure; a close error is only logged and does not
            // change the returned value.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        return true;

    }




}
