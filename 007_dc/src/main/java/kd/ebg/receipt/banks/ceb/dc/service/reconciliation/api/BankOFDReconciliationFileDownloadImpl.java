/*
 * Downloads a statement file the bank has already prepared, addressed by a file name and path.
 * Both pack and configFactory read the bank login's config and the context running params. They
 * send the same four values: the password from config, the fixed transcode b2e004037, fileName and
 * filePath. pack sends them as a JSON body and configFactory as query parameters on
 * /ent/downloadFile.do. parse does not inspect the reply; it logs it and hands the raw string back
 * as a success.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 光大银行OFD回单文件下载
 */
public class BankOFDReconciliationFileDownloadImpl extends AbstractBankReconciliationImpl implements IBankReconciliation {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankOFDReconciliationFileDownloadImpl.class);

    @Override
    public String pack(BankReconciliationRequest bankReconciliationRequest) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // 光大银行参数统一
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String userPassword = config.getCipher();
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        // fileName and filePath come from the context's running params, not from the request
        // object, so they must be set there before this call; a missing key gives null here.
        String fileName = paramMap.get("fileName");
        String filePath = paramMap.get("filePath");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userPassword", userPassword);
        jsonObject.put("transcode", "b2e004037");
        jsonObject.put("fileName", fileName);
        jsonObject.put("filePath", filePath);
        return jsonObject.toJSONString();
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest bankReconciliationRequest, String responseStr) {
        logger.info("CEB_DC-银行对账单文件下载-响应报文：\n" + responseStr);
        // No status check happens here, so any reply text, including an error reply, is returned
        // as a successful result.
        return BankReconciliationResponseEB.success(responseStr);
    }

    /**
     * 开发人员标签
     */
    @Override
    public String getDeveloper() {
        return "DEV";
    }

    /**
     * 交易编号，需要保证在该企业银企联下唯一
     */
    @Override
    public String getBizCode() {
        // Matches the downloadFile.do segment of the URI built in configFactory.
        return "downloadFile";
    }

    /**
     * 业务名称
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行OFD回单文件下载请求", "BankOFDReconciliationFileDownloadImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    /**
     * 链接配置策略：HTTP，Socket,需要指定，设置不同银行的请求URL
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // The parent setup runs first, so the URI and header set below are applied after it.
        super.configFactory(connectionFactory);
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // 光大银行参数统一
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String cipher = config.getCipher();
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        String fileName = paramMap.get("fileName");
        String filePath = paramMap.get("filePath");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/ent/downloadFile.do?");
        stringBuilder.append("userPassword=").append(cipher);
        stringBuilder.append("&transcode=b2e004037");
        // Values are appended as they are; a missing running param becomes the literal text null
        // in the query string, because StringBuilder renders a null String that way.
        stringBuilder.append("&fileName=").append(fileName);
        stringBuilder.append("&filePath=").append(filePath);
        connectionFactory.setUri(stringBuilder.toString());
        connectionFactory.setHttpHeader("Content-Type", "application/xml");
    }
}
