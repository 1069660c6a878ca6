/*
 * Downloads one receipt file from a front proxy. pack builds a JSON request of type "content", and
 * parse decodes the Base64 "data" field of the reply and writes it into a local backup directory.
 * Both methods read "fileName" from the request's parameter map, so it must be set before pack
 * runs. pack switches off response logging on the shared EBContext, and parse switches it back on
 * as its first step, so the two are meant to run in that order on the same context.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

public class BankReceiptDownload extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownload.class);

    /**
     * Expects "fileName" and "frontProxyPath" in the parameter map. For example, "a.pdf" and "/r"
     * give a request with type "content", path "/r" and name "a.pdf".
     */
    @Override
    public String pack(BankReceiptRequest request) {
        Map<String, Object> paramMap = request.getParamsMap();
        String fileName = (String) paramMap.get("fileName");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "content");
        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", fileName);
        String requestStr = jsonObject.toJSONString();
        logger.info("发送的下载请求：{}", requestStr);
        // 响应为文件内容，不写入交易响应日志
        EBContext.getContext().setRemoveWriteResponseLog(true);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // 恢复交易响应日志的记录
        EBContext.getContext().setRemoveWriteResponseLog(false);
        Map<String, Object> paramMap = request.getParamsMap();
        String fileName = (String) paramMap.get("fileName");
        String bakFilePath = (String) paramMap.get("bakFilePath");

        try {
            //控制台中打印的日志要简洁
            if (StringUtils.isNotEmpty(responseStr) && responseStr.length() < 1000) {
                // Only the length of the reply is logged, and only when the reply is under 1000
                // characters; longer replies are not logged here at all.
                logger.info("文件名：{}-收到的下载响应：{}", fileName, responseStr.length());
            }
            // A null or empty reply becomes a ReceiptException, which the catch below logs and
            // wraps again.
            if (EBGStringUtils.isEmpty(responseStr))
                throw new ReceiptException(ResManager.loadKDString("响应报文为空", "BankReceiptDownload_1", "ebg-receipt-business", new Object[0]));

            // Turns the reply into GBK bytes and reads them back as UTF-8 before the JSON is
            // parsed.
            responseStr = new String(responseStr.getBytes("GBK"), "UTF-8");
            JSONObject result = JSONObject.parseObject(responseStr);
            // If the "data" key is missing, get returns null and toString throws, which ends in
            // the catch as a ReceiptException.
            String fileContent = result.get("data").toString();

            if (EBGStringUtils.isEmpty(fileContent))
                throw new ReceiptException(ResManager.loadKDString("响应报文中文件内容为空", "BankReceiptDownload_0", "ebg-receipt-business", new Object[0]));
            //创建新目录
            File receiptFilePath = FileCommonUtils.getFileByPath(bakFilePath);
            // mkdirs also creates any missing parent directories of the backup path.
            if (!receiptFilePath.exists()) {
                receiptFilePath.mkdirs();
            }

            // Writes the decoded content to bakFilePath and fileName joined with "/". For example,
            // "/bak" and "a.pdf" give "/bak/a.pdf".
            FileCommonUtils.base64ToFile(fileContent, bakFilePath + "/" + fileName);
        } catch (Exception e) {
            logger.error("下载文件" + fileName + "失败：", e);
            // Every failure in the try block, including the two empty checks, is logged with the
            // file name and rethrown as a ReceiptException.
            throw new ReceiptException(e);
        }
        // The success response carries no payload, because the written file is the result.
        return BankReceiptResponseEB.success();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "FRONT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("前置机回单文件下载", "BankReceiptDownload_2", "ebg-receipt-business", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Passes the framework's factory to the base class as the front-proxy connection factory.
        super.setFrontProxyConnectFactory(factory);
    }

}
