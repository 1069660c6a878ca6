/*
 * Posts a receipt request to the /preSfpPOST endpoint as JSON and hands back the raw reply
 * unchecked. The request body arrives already built. The business code matches the serviceId
 * written by RequestPacker.
 */
package kd.ebg.receipt.banks.tlyh.dc.service.receipt.api;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.tlyh.dc.constants.TLYHDcConstants;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class BankReceiptCreateImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptCreateImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base settings run first, so the URI and header set next are applied after them.
        super.configFactory(factory);
        factory.setUri("/preSfpPOST");
        factory.setHttpHeader("Content-Type", "application/json");
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        // No packing happens here: the request string is sent exactly as the caller built it.
        return bankReceiptRequest.getRequestStr();
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // Every reply is wrapped as a success without being read, so any bank error code stays
        // inside the string for the caller to check.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return TLYHDcConstants.DEVEPLOER;
    }

    @Override
    public String getBizCode() {
        return "receiptQryBCDCAndPrint";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
