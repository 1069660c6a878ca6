/*
 * Sends a receipt download request that was built elsewhere. It takes the ready request text from
 * the parameter map, logs it, and logs the bank's reply before returning it as a success.
 * configFactory marks the HTTP body as XML.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.api;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 
 * {@link GetBankReceiptDownloadImpl}
 * 建行获取回单信息实现类
 *
 */

public class GetBankReceiptDownloadImpl extends AbstractBankReceiptImpl implements IBankReceipt {

      private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptDownloadImpl.class);
	@Override
	public String pack(BankReceiptRequest bankReceiptRequest) {
        // The caller must put the full request text under "requestStr". The value is cast to
        // String.
        String requestStr = (String) bankReceiptRequest.getParamsMap().get("requestStr");
        logger.info("中国建设银行企业现金管理直连版-回单下载-请求报文：\n"+requestStr);
		return requestStr;
	}

	@Override
	public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        logger.info("中国建设银行企业现金管理直连版-回单下载-响应报文：\n"+responseStr);
        // Every reply is wrapped as a success without checking its content. Callers must read the
        // body to detect bank errors.
        return BankReceiptResponseEB.success(responseStr);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "CCB_CCIP_RECEIPT_DOWNLOAD_REQUEST";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("中国建设银行企业现金管理直连版回单下载请求", "GetBankReceiptDownloadImpl_0","ebg-receipt-banks-ccb-ccip",new Object[0]);
	}

	/**
	 * 配置factory
	 */
	@Override
	public void configFactory(ConnectionFactory connectionFactory) {
		super.configFactory(connectionFactory);
		// Set after the base configuration so that this header is added on top of it.
		connectionFactory.setHttpHeader("Content-Type", "application/xml");
	}
}
