/*
 * Sends a receipt file download request. It passes through the prepared text stored under
 * "requestStr", logs the request and the reply, and wraps any reply as a success. Unlike the plain
 * download call, it sends to the frontProxy_Port configured for the current bank login, 7777 by
 * default, instead of the port the base configuration chose.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.api;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 
 * {@link GetBankReceiptFileImpl}
 * 建行逐笔获取回单接口实现类
 *
 */

public class GetBankReceiptFileImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptFileImpl.class);
    @Override
	public String pack(BankReceiptRequest bankReceiptRequest) {

        // The request body must already be fully built under "requestStr". Nothing is packed here.
        String requestStr = (String) bankReceiptRequest.getParamsMap().get("requestStr");
        logger.info("中国建设银行企业现金管理直连版-回单文件下载-请求报文：\n"+requestStr);
		return requestStr;
	}

	@Override
	public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        logger.info("中国建设银行企业现金管理直连版-回单文件下载-响应报文：\n"+responseStr);
        // No status check is made, so failures reach the caller inside the returned body.
        return BankReceiptResponseEB.success(responseStr);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "CCB_CCIP_RECEIPT_FILE_DOWNLOAD_REQUEST";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("中国建设银行企业现金管理直连版回单文件下载请求", "GetBankReceiptFileImpl_0","ebg-receipt-banks-ccb-ccip",new Object[0]);
	}

	@Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The port is taken per bank login from the running context, so different logins can use
        // different proxy ports.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        int filePort = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId).getEbgProxyFilePort();
        // setPort takes text, so the int is turned into a string. Calling it after
        // super.configFactory replaces whatever port the base set.
        factory.setPort(filePort+"");
    }
}
