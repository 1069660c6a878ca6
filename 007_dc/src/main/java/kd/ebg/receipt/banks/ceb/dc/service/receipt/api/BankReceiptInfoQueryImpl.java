/*
 * Queries one page of receipt information for an account and transaction date and returns the raw
 * reply, which the fetch list hands to ResponseParser.detailParser. The page number comes from the
 * request's parameter map under "searchCount". The body is built by RequsetPacker from that page,
 * the account, the date and the login id from the thread context. configFactory posts it to the
 * b2e005023 endpoint with the configured password in the query string.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.pdf.RequsetPacker;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

//回单信息查询请求
public class BankReceiptInfoQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptInfoQueryImpl.class);

    /**
     * 打包b2e005023交易报文
     */
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        //获得登陆编号
        String bankLoginId = EBContext.getContext().getBankLoginID();
        Map<String, Object> paramMap = request.getParamsMap();
        // The value must be a boxed Integer: a missing entry throws a NullPointerException on
        // unboxing, and another type throws a ClassCastException.
        int searchCount = (Integer) paramMap.get("searchCount");
        // The int overload of receiptPack is used here, while the name query passes a String bill
        // number instead.
        String detailRequest = RequsetPacker.receiptPack(searchCount,accNo,transDate,bankLoginId);
        logger.info("CEB_DC-银行回单信息查询-请求报文：\n" + detailRequest);
        return detailRequest;
    }

    /**
     * 解析b2e005023交易响应数据
     * @param responseStr 响应的原始报文
     */
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("CEB_DC-银行回单信息查询-响应报文：\n" + responseStr);
        // The response is not parsed here; paging and row extraction happen in the caller.
        return BankReceiptResponseEB.success(responseStr);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CEB_DC_RECEIPT_INFO_REQUEST";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("光大银行回单信息查询请求","BankReceiptInfoQueryImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    /**
     * 重写configFactory方法，设置http属性
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        // Base connection settings first, then the path and header below replace the defaults.
        super.configFactory(factory);
        //银企互联密码
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config =
                EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class,
                        bankLoginId);
        String cipher = config.getCipher();
        // Same endpoint as the name query; only the packed body tells the two requests apart.
        factory.setUri("/ent/b2e005023.do?userPassword=" + cipher);
        factory.setHttpHeader("Content-Type", "application/xml");
    }


}
