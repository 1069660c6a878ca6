/*
 * Sends a request to download one receipt file by name and returns the bank's raw reply. The file
 * name is not taken from the request object. Both pack and configFactory read it from the
 * "fileName" entry of the context's running parameters, which the caller must set before this call
 * runs. pack builds a JSON body with the transaction code and file name. configFactory puts the
 * password, transaction code and file name into the query string of the download path.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class BankReceiptFileDownloadImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileDownloadImpl.class);

    /**
     * 打包b2e005023交易报文
     */
    public String pack(BankReceiptRequest request) {
        //获取全局参数
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        // Reads the same context entry as configFactory, so body and URI always name the same
        // file.
        String fileName = paramMap.get("fileName");

        JSONObject jsonObject = new JSONObject();
        // Fixed transaction code, also repeated in the URI query string.
        jsonObject.put("transcode", "b2e005023");
        jsonObject.put("fileName", fileName);
        logger.info("CEB_DC-银行回单文件下载-请求报文：\n" + jsonObject.toJSONString());
        return jsonObject.toJSONString();
    }

    /**
     * 解析b2e005023交易响应数据
     * @param responseStr 响应的原始报文
     */
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("CEB_DC-银行回单文件下载-响应报文：\n" + responseStr);
        // No parsing: the response text is passed through unchanged as the success data.
        return BankReceiptResponseEB.success(responseStr);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CEB_DC_RECEIPT_FILE_DOWNLOAD_REQUEST";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("光大银行银行回单文件下载请求","BankReceiptFileDownloadImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    /**
     * 重写configFactory方法，设置http属性
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        // Base settings are applied first so that the URI and header below override them.
        super.configFactory(factory);
        //银企互联密码
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config =
                EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class,
                        bankLoginId);
        // The password comes from the per-login configuration, so each bank login can use its own
        // value.
        String cipher = config.getCipher();
        //获取文件名称
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        String fileName = paramMap.get("fileName");

        // Plain concatenation without URL encoding; a missing fileName entry becomes the text null
        // in the path.
        factory.setUri("/ent/downloadFile.do?userPassword=" + cipher + "&transcode=b2e005023&fileName=" + fileName);
        factory.setHttpHeader("Content-Type", "application/xml");
    }

}
