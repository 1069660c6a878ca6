/*
 * Asks the bank for the file name of one receipt and returns that name, already parsed, as the
 * response data. The bill number comes from the request's parameter map under "billNumber".
 * Account and date come from the request, and the login id from the thread context. RequsetPacker
 * builds the body, and ResponseParser.receiptParser pulls the name from the reply. The fetch list
 * then stores it as the download link. configFactory sends it to the same endpoint and with the
 * same password handling as the info query.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.pdf.RequsetPacker;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.pdf.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class BankReceiptNameQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptNameQueryImpl.class);

    /**
     * 打包b2e005023交易报文
     */
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        //获得登陆编号
        String bankLoginId = EBContext.getContext().getBankLoginID();
        Map<String, Object> paramMap = request.getParamsMap();
        // Cast to String; a missing entry passes null on to the packer, and another type throws a
        // ClassCastException.
        String billNumber =  (String)paramMap.get("billNumber");
        //构建报文
        String receiptRequest = RequsetPacker.receiptPack(billNumber,accNo,transDate,bankLoginId);
        logger.info("CEB_DC-银行回单文件名查询-请求报文：\n" + receiptRequest);
        return receiptRequest;
    }

    /**
     * 解析b2e005023交易响应数据
     * @param responseStr 响应的原始报文
     */
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("CEB_DC-银行回单文件名查询-响应报文：\n" + responseStr);
        // Unlike the info and download requests, this parses the reply, so callers get the file
        // name rather than raw text.
        String filename = ResponseParser.receiptParser(responseStr);
        return BankReceiptResponseEB.success(filename);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CEB_DC_RECEIPT_INFO_REQUEST";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("光大银行银行回单文件名查询请求","BankReceiptNameQueryImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    /**
     * 重写configFactory方法，设置http属性
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        // Defaults come from the base class, then the path with the password and the content-type
        // header are set.
        super.configFactory(factory);
        //银企互联密码
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config =
                EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class,
                        bankLoginId);
        // The password is looked up per bank login, so each login may use its own configured
        // value.
        String cipher = config.getCipher();
        factory.setUri("/ent/b2e005023.do?userPassword=" + cipher);
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
