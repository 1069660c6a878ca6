/*
 * Prepares and interprets a request that downloads one receipt file named by the fileName and
 * filePath entries of the current EBContext running params. pack renders those two values as a
 * JSON string, together with the configured cipher as userPassword and transcode b2e004034.
 * configFactory puts the same four values into the query string of /ent/downloadFile.do. Both
 * methods read the same context, so they must run while it holds the file's name and path. parse
 * does no checking and hands the raw response back as a success.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd;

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

/**
 * OFD 回单文件下载
 */
public class BankOFDReceiptFileDownloadImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankOFDReceiptFileDownloadImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // The bank login ID from the current context selects which CebDCCommConfig is built, and
        // that config's cipher is the password sent.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);

        String userPassword = config.getCipher();
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        // A key missing from the running params gives null here, and fastjson's default
        // serialization leaves null-valued keys out of the JSON text.
        String fileName = paramMap.get("fileName");
        String filePath = paramMap.get("filePath");
        JSONObject stringBuilder = new JSONObject();
        stringBuilder.put("userPassword", userPassword);
        stringBuilder.put("transcode", "b2e004034");
        stringBuilder.put("fileName", fileName);
        stringBuilder.put("filePath", filePath);
        return stringBuilder.toJSONString();
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("CEB_DC-银行回单文件下载-响应报文：\n" + responseStr);
        // No status or error field is inspected, so any response text, including an error reply,
        // comes back wrapped as a success.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return "LV";
    }

    @Override
    public String getBizCode() {
        return "downloadFile";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行OFD回单文件下载请求",  "BankOFDReceiptFileDownloadImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        //获取银行登录ID
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String cipher = config.getCipher();
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        String fileName = paramMap.get("fileName");
        String filePath = paramMap.get("filePath");
        StringBuilder stringBuilder = new StringBuilder();
        // Values are appended exactly as they are, without URL encoding; a missing fileName is
        // appended as the literal text null.
        stringBuilder.append("/ent/downloadFile.do?");
        stringBuilder.append("userPassword=").append(cipher);
        stringBuilder.append("&transcode=").append("b2e004034");
        stringBuilder.append("&fileName=").append(fileName);
        stringBuilder.append("&filePath=").append(filePath);
        factory.setUri(stringBuilder.toString());

        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
