/*
 * Reads bank replies. It turns a reply string's Transaction_Header into a CCBHCBankResponse,
 * extracts the FILE_LIST_PACK entries of a parsed reply into FileInfoNode objects after checking
 * the declared count, and strips directory parts from bank file paths. All methods are static and
 * keep no state.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.FileInfoNode;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class CommonParser {

    /**
     * Parses rspStr as UTF-8; isSuccess is true only when SYS_TX_STATUS is exactly "00".
     */
    public static CCBHCBankResponse getBankPreResponse(String rspStr) throws Exception {
        CCBHCBankResponse response = new CCBHCBankResponse();
        Document doc = JDomExtUtils.str2DocUTF8(rspStr);
        Element root = doc.getRootElement();


        Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String statusCode = JDomExtUtils.getChildText(header, "SYS_TX_STATUS");
        String reranger = JDomExtUtils.getChildText(header, "SYS_RESP_CODE");
        String rerangermsg = JDomExtUtils.getChildText(header, "SYS_RESP_DESC");
        String errorCode = JDomExtUtils.getChildText(header, "SYS_RESP_DESC");
        String errorMsg = JDomExtUtils.getChildText(header, "ERR_DESCRIPTION");

        response.setResponseCode(errorCode);
        response.setResponseMessage(errorMsg);

        response.setSuccess("00".equals(statusCode));

        // tran_response is looked for inside the header. COMPLETE sets isPaySuccess true and FAIL
        // sets it false; any other status, or no such element, sets isUnkown.
        Element tranResponse = JDomExtUtils.getChildElement(header, "tran_response");
        if (null != tranResponse) {
            String status = JDomExtUtils.getChildText(tranResponse, "status");
            if ("COMPLETE".equals(status)) {
                response.setPaySuccess(true);
            } else if ("FAIL".equals(status)) {
                response.setPaySuccess(false);
            } else {
                response.setUnkown(true);
            }
        } else {
            response.setUnkown(true);
        }
        return response;
    }


    /**
     * Expects root/Transaction_Body/response/FILE_LIST_PACK and returns one FileInfoNode per
     * FILE_INFO, in document order, holding its name and Msg_Smy digest.
     */
    public static List<FileInfoNode> getRespFilesInfos(Element root) throws Exception {
        List<FileInfoNode> result = new ArrayList<FileInfoNode>(16);
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");

        Element fileListPack = JDomExtUtils.getChildElement(response, "FILE_LIST_PACK");
        String fileNumStr = JDomExtUtils.getChildText(fileListPack, "FILE_NUM");

        List<Element> fileInfo = fileListPack.getChildren("FILE_INFO");

        String acctulySize = fileInfo.size() + "";
        // The count is compared as text, so FILE_NUM "2" with two FILE_INFO passes, while "02"
        // fails even though it matches as a number.
        if (!acctulySize.equals(fileNumStr)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("返回的文件信息节点格式不匹配，描述为：%1$s个，实际为：%2$s个。", "CommonParser_3", "ebg-receipt-banks-ccb-ccip",
                    new Object[]{}), fileNumStr, acctulySize));
        }

        for (Element node : fileInfo) {
            FileInfoNode info = new FileInfoNode();
            String fileName = JDomExtUtils.getChildText(node, "FILE_NAME");
            String fileMD5 = JDomExtUtils.getChildText(node, "Msg_Smy");
            info.setFileName(fileName);
            info.setMd5(fileMD5);
            result.add(info);
        }
        return result;
    }

    public static String getFixedFileName(String bankFileName) {
        // Splits on '/' and keeps the last piece. For example, "dir/sub/r.pdf" gives "r.pdf", a
        // name with no slash comes back whole, and "dir/" gives "dir" because split drops trailing
        // empty pieces.
        String[] filePaths = bankFileName.split("\\/");
        String fileName = filePaths[filePaths.length - 1];
        return fileName;
    }
}
