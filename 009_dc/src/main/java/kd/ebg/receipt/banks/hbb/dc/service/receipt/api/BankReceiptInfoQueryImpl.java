/*
 * Sends the receipt information query (ReceiptQry) to the bank as an XML body over HTTP. It works
 * like the download request class and differs only in its business code and endpoint. pack sends
 * the prebuilt request string unchanged. parse returns the raw reply as a success. The caller
 * turns that reply into receipt rows, which ReponsePars.detailParser does for this message type.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.api;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.HbbDcCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class BankReceiptInfoQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptInfoQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // The body is sent exactly as stored in the request, with no validation here.
        String detailRequest = request.getRequestStr();
        logger.info("HBB_DC-银行回单信息查询-请求报文：\n" + detailRequest);
        return detailRequest;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("HBB_DC-银行回单信息查询-响应报文：\n" + responseStr);
        // No return code is inspected here, so bank errors reach the caller as successful
        // responses carrying the error XML.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "HBB_DC_RECEIPT_INFO_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("河北银行回单信息查询请求", "BankReceiptInfoQueryImpl_0", "ebg-receipt-banks-hbb-dc", new Object[0]);
    }

    /**
     * ReceiptQry  回单信息查询接口
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);

        // The current context's bank login selects the HbbDcCommConfig, so different logins can
        // hit the endpoint with different values.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        HbbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(HbbDcCommConfig.class, bankLoginId);
        String cipher = config.getCipher();
        // The value is joined into the query string by plain concatenation, and SIGDATA is fixed
        // at 1.
        factory.setUri("eb2e/eb2e-acmgmt.ReceiptQry.do?userPassword=" + cipher + "&SIGDATA=1");
        factory.setHttpHeader("Content-Type","application/xml");
    }
}
